// Stand-in for Sable's EmbeddedPlotLevelAccessor (dev.ryanhcode.sable.sublevel.plot): the plot's blocks at plot-local positions (0,0,0 = the center block).
package dev.ryanhcode.sable.sublevel.plot;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class EmbeddedPlotLevelAccessor {
    private final Level level;
    private final BlockPos center;

    public EmbeddedPlotLevelAccessor(Level level, BlockPos center) {
        this.level = level;
        this.center = center;
    }

    public BlockState getBlockState(BlockPos local) {
        return level.getBlockState(local.offset(center));
    }

    public BlockEntity getBlockEntity(BlockPos local) {
        return level.getBlockEntity(local.offset(center));
    }

    public boolean setBlock(BlockPos local, BlockState state, int flags) {
        return level.setBlock(local.offset(center), state, flags);
    }
}
