/*
 * Pops a balloon sub-level whenever a non-air block appears in its plot, unless that block is the
 * balloon block sitting in the balloon cell.
 */
package dev.lorvivik.simulatedcoasters.balloon;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

public final class BalloonIntegrity {
    private BalloonIntegrity() {
    }

    public static void onPlotBlockChanged(ServerLevel level, BlockPos latticePos, BlockState newState) {
        // Air changes never pop, so clearing blocks is ignored.
        if (newState.isAir()) return;
        if (!(Sable.HELPER.getContaining(level, latticePos) instanceof ServerSubLevel balloon)
                || balloon.isRemoved()) return;
        if (!BalloonResolve.isBalloonSubLevel(balloon)) return;
        BlockPos center = balloon.getPlot().getCenterBlock();
        // Plot-local offset from the plot centre: lattice (100,65,100) with centre (100,64,100)
        // gives (0,1,0).
        BlockPos plotLocal = latticePos.subtract(center);
        // Anything other than the balloon block in its own cell pops the balloon.
        if (!plotLocal.equals(BalloonHostKey.BALLOON_BLOCK_CELL)
                || !BalloonResolve.isBalloonBlockState(newState)) {
            BalloonRemoval.pop(level, balloon);
        }
    }
}
