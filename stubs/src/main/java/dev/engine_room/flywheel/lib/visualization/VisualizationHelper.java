// Stand-in for Flywheel's VisualizationHelper (dev.engine_room.flywheel.lib.visualization): a queued update reaches the visuals made for the block entity.
package dev.engine_room.flywheel.lib.visualization;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import dev.engine_room.flywheel.api.visual.BlockEntityVisual;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class VisualizationHelper {
    /** The visuals made for each block entity, as Flywheel's manager keeps them. */
    public static final Map<BlockEntity, List<BlockEntityVisual<?>>> VISUALS = new WeakHashMap<>();

    private VisualizationHelper() {
    }

    /** Flywheel updates at the next frame; the stand-in has no frames, so the update runs at once. */
    public static void queueUpdate(BlockEntity blockEntity) {
        VISUALS.getOrDefault(blockEntity, List.of()).forEach(visual -> visual.update(1.0F));
    }
}
