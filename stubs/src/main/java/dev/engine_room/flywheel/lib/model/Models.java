// Stand-in for Flywheel's Models (dev.engine_room.flywheel.lib.model): models made from baked models; no mesh here.
package dev.engine_room.flywheel.lib.model;

import dev.engine_room.flywheel.api.model.Model;
import dev.engine_room.flywheel.lib.model.baked.PartialModel;

public final class Models {
    private Models() {
    }

    public static Model partial(PartialModel partial) {
        return new Model() {
        };
    }
}
