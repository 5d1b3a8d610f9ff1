package dev.lorvivik.simulatedcoasters.track;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/**
 * Commit of a placed curve's geometry. Commits run at once in this version, so no pair is ever
 * left pending; repeat clicks are caught by the linked-anchor and leg-capacity checks instead.
 */
public final class CoasterTrackPlacementCommitDeferral {
    private CoasterTrackPlacementCommitDeferral() {
    }

    /** The anchors may come in either order. */
    public static boolean isEdgeCommitPending(ServerLevel level, BlockPos anchorA, BlockPos anchorB) {
        return false;
    }

    public static void scheduleGeometryCommit(ServerLevel level, BlockPos lo, BlockPos hi, Runnable commit) {
        commit.run();
    }
}
