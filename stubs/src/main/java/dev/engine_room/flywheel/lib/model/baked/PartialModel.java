// Stand-in for Flywheel's PartialModel (dev.engine_room.flywheel.lib.model.baked): a standalone block model named by its location.
package dev.engine_room.flywheel.lib.model.baked;

import net.minecraft.resources.ResourceLocation;

public final class PartialModel {
    private PartialModel() {
    }

    public static PartialModel of(ResourceLocation modelLocation) {
        return new PartialModel();
    }
}
