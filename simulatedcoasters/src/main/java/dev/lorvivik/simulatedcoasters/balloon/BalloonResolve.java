package dev.lorvivik.simulatedcoasters.balloon;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.plot.EmbeddedPlotLevelAccessor;
import dev.lorvivik.simulatedcoasters.SimulatedCoastersBlocks;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/** Finds balloon sub-levels from positions, ids and plot contents. */
public final class BalloonResolve {
    private BalloonResolve() {
    }

    public static boolean isBalloonBlockState(BlockState state) {
        return state.is(SimulatedCoastersBlocks.RED_BALLOON.get());
    }

    /**
     * Decided from the plot contents alone, so it works the same on client sub-levels: a balloon
     * holds the balloon block, or at least its block entity, at its plot origin.
     */
    public static boolean isBalloonSubLevel(SubLevel sub) {
        EmbeddedPlotLevelAccessor embedded = sub.getPlot().getEmbeddedLevelAccessor();
        return isBalloonBlockState(embedded.getBlockState(BalloonHostKey.BALLOON_BLOCK_CELL))
                || embedded.getBlockEntity(BalloonHostKey.BALLOON_BLOCK_CELL) instanceof BalloonBlockEntity;
    }

    /**
     * True on either side when {@code pos} lies anywhere in a live balloon's plot, so the cells
     * next to the balloon block count as well.
     */
    public static boolean targetsBalloonCell(Level level, BlockPos pos) {
        SubLevel sub = Sable.HELPER.getContaining(level, pos);
        return sub != null && !sub.isRemoved() && isBalloonSubLevel(sub);
    }

    @Nullable
    public static ServerSubLevel findBalloonAt(ServerLevel level, BlockPos pos) {
        return asLiveBalloon(Sable.HELPER.getContaining(level, pos));
    }

    @Nullable
    public static ServerSubLevel findBalloonById(ServerLevel level, UUID balloonSubLevelId) {
        SubLevelContainer container = SubLevelContainer.getContainer(level);
        return container == null ? null : asLiveBalloon(container.getSubLevel(balloonSubLevelId));
    }

    @Nullable
    private static ServerSubLevel asLiveBalloon(@Nullable SubLevel sub) {
        if (!(sub instanceof ServerSubLevel server) || server.isRemoved()) return null;
        return isBalloonSubLevel(server) ? server : null;
    }
}
