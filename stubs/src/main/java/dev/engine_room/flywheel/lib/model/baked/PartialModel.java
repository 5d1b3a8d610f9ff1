// Stand-in for Flywheel's PartialModel (dev.engine_room.flywheel.lib.model.baked): a standalone block model named by its location, one per location.
package dev.engine_room.flywheel.lib.model.baked;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

public final class PartialModel {
    private static final Map<ResourceLocation, PartialModel> ALL = new ConcurrentHashMap<>();

    private PartialModel() {
    }

    public static PartialModel of(ResourceLocation modelLocation) {
        return ALL.computeIfAbsent(modelLocation, location -> new PartialModel());
    }
}
