package dev.lorvivik.simulatedcoasters.track.cart;

import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.lorvivik.simulatedcoasters.SimulatedCoastersBlocks;
import dev.lorvivik.simulatedcoasters.track.graph.CoasterPathGraph;
import dev.lorvivik.simulatedcoasters.track.graph.CoasterPathTraceEndpoints;
import dev.lorvivik.simulatedcoasters.track.graph.CoasterPathTrackFrame;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

import org.jetbrains.annotations.Nullable;

/**
 * Rules for snapping a cart's bearing onto the coaster track.
 */
public final class CoasterCartTrackSnap {
    /** Squared search radii: re-engaging needs the track closer than staying engaged does (hysteresis). */
    private static final double REENGAGE_SEARCH_DIST_SQ = 1.0 * 1.0;
    private static final double ENGAGED_SEARCH_DIST_SQ = 1.5 * 1.5;
    /** A cart dragged with a physics staff may be pulled further from the track before it lets go. */
    private static final double STAFF_GRAB_SEARCH_DIST_SQ = 2.5 * 2.5;

    private CoasterCartTrackSnap() {
    }

    public static double engagedTrackSearchDistSq(boolean wasDisengaged, boolean staffGrabbing) {
        if (staffGrabbing) {
            return STAFF_GRAB_SEARCH_DIST_SQ;
        }
        return wasDisengaged ? REENGAGE_SEARCH_DIST_SQ : ENGAGED_SEARCH_DIST_SQ;
    }

    public static boolean shouldDisengageAtOpenEndHit(
            Level level,
            CoasterPathGraph graph,
            CoasterPathTrackFrame.GraphHit hit,
            List<CoasterPathTraceEndpoints.OpenEndRef> openEndRefs) {
        return false;
    }

    public static boolean normalsAllowReengage(SubLevel sub, Level level, CoasterPathTrackFrame.GraphHit hit) {
        return true;
    }

    /**
     * Plot-space position of the cart block. A cart sub-level is spawned around its cart block, which therefore
     * sits in the plot's centre cell; a sub-level whose centre cell holds anything else is not a cart.
     */
    @Nullable
    public static BlockPos representativeBearingPlotPos(SubLevel sub) {
        Block cartBlock = SimulatedCoastersBlocks.COASTER_CART_BLOCK.get();
        if (!sub.getPlot().getEmbeddedLevelAccessor().getBlockState(BlockPos.ZERO).is(cartBlock)) {
            return null;
        }
        return sub.getPlot().getCenterBlock();
    }
}
