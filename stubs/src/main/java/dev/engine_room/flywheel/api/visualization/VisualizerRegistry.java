// Stand-in for Flywheel's VisualizerRegistry (dev.engine_room.flywheel.api.visualization): the visualizer of each block entity type, kept in a map.
package dev.engine_room.flywheel.api.visualization;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

/**
 * Keeps each type's visualizer in one static map; setting a type again replaces it, and an unset
 * type gives null.
 */
public final class VisualizerRegistry {
    private static final Map<BlockEntityType<?>, BlockEntityVisualizer<?>> BLOCK_ENTITY_VISUALIZERS = new HashMap<>();

    private VisualizerRegistry() {
    }

    @SuppressWarnings("unchecked")
    public static <T extends BlockEntity> BlockEntityVisualizer<? super T> getVisualizer(BlockEntityType<T> type) {
        return (BlockEntityVisualizer<? super T>) BLOCK_ENTITY_VISUALIZERS.get(type);
    }

    public static <T extends BlockEntity> void setVisualizer(BlockEntityType<T> type,
                                                             BlockEntityVisualizer<? super T> visualizer) {
        BLOCK_ENTITY_VISUALIZERS.put(type, visualizer);
    }
}
