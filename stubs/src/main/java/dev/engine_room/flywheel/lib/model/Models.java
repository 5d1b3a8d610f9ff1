// Stand-in for Flywheel's Models (dev.engine_room.flywheel.lib.model): models made from baked models, one per partial model; no mesh here.
package dev.engine_room.flywheel.lib.model;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import dev.engine_room.flywheel.api.model.Model;
import dev.engine_room.flywheel.lib.model.baked.PartialModel;

public final class Models {
    private static final Map<PartialModel, Model> PARTIALS = new ConcurrentHashMap<>();

    private Models() {
    }

    public static Model partial(PartialModel partial) {
        return PARTIALS.computeIfAbsent(partial, p -> new Model() {
        });
    }
}
