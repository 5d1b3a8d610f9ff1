// Stand-in for Flywheel's Models (dev.engine_room.flywheel.lib.model): one model per partial model, made on first use.
package dev.engine_room.flywheel.lib.model;

import dev.engine_room.flywheel.api.model.Model;
import dev.engine_room.flywheel.lib.model.baked.PartialModel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Models {
    private static final Map<PartialModel, Model> PARTIAL = new ConcurrentHashMap<>();

    private Models() {
    }

    public static Model partial(PartialModel partial) {
        return PARTIAL.computeIfAbsent(partial, p -> new Model() {
        });
    }
}
