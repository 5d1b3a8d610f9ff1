// Stand-in for Flywheel's AbstractBlockEntityVisual (dev.engine_room.flywheel.lib.visual): base of a block entity visual, holding what it was made for.
package dev.engine_room.flywheel.lib.visual;

import dev.engine_room.flywheel.api.visual.BlockEntityVisual;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import dev.engine_room.flywheel.lib.visualization.VisualizationHelper;

import java.util.ArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;

public abstract class AbstractBlockEntityVisual<T extends BlockEntity> implements BlockEntityVisual<T> {
    protected final VisualizationContext visualizationContext;
    protected final T blockEntity;
    protected final BlockPos pos;
    /** The position relative to the render origin, which is the world origin here. */
    protected final BlockPos visualPos;

    public AbstractBlockEntityVisual(VisualizationContext ctx, T blockEntity, float partialTick) {
        this.visualizationContext = ctx;
        this.blockEntity = blockEntity;
        this.pos = blockEntity.getBlockPos();
        this.visualPos = pos;
        VisualizationHelper.VISUALS.computeIfAbsent(blockEntity, be -> new ArrayList<>()).add(this);
    }

    public abstract void updateLight(float partialTick);

    protected abstract void _delete();
}
