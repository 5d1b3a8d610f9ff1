package dev.lorvivik.simulatedcoasters.track;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Commit of a placed curve's geometry, deferred to the end of the server tick in which it was
 * placed. Until it runs the anchor pair counts as pending, so a repeated click for the pair only
 * clears the selection instead of building a second edge.
 */
public final class CoasterTrackPlacementCommitDeferral {
    /** Waiting commits in scheduling order, by level and unordered anchor pair. */
    private static final Map<PendingEdge, Runnable> PENDING = new LinkedHashMap<>();

    private CoasterTrackPlacementCommitDeferral() {
    }

    /** The anchors may come in either order. */
    public static boolean isEdgeCommitPending(ServerLevel level, BlockPos anchorA, BlockPos anchorB) {
        return PENDING.containsKey(PendingEdge.of(level, anchorA, anchorB));
    }

    /** A later commit for the same pair replaces one that has not run yet. */
    public static void scheduleGeometryCommit(ServerLevel level, BlockPos lo, BlockPos hi, Runnable commit) {
        PENDING.put(PendingEdge.of(level, lo, hi), commit);
    }

    /** Runs what was waiting; commits scheduled while these run wait for the next tick. */
    public static void onServerTickPost(ServerTickEvent.Post event) {
        List<Runnable> due = new ArrayList<>(PENDING.values());
        PENDING.clear();
        due.forEach(Runnable::run);
    }

    private record PendingEdge(ServerLevel level, long lo, long hi) {
        static PendingEdge of(ServerLevel level, BlockPos a, BlockPos b) {
            return new PendingEdge(level, Math.min(a.asLong(), b.asLong()), Math.max(a.asLong(), b.asLong()));
        }
    }
}
