package dev.lorvivik.simulatedcoasters.track.graph;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Nearest-point queries on a coaster path graph and the track frame there.
 */
public final class CoasterPathTrackFrame {
    private CoasterPathTrackFrame() {
    }

    /** A point on an edge: its index, the curve parameter t, and the point on the spine. */
    public record GraphHit(int edgeIndex, float t, Vec3 point) {
    }

    /** Orthonormal track frame: along the track, the track's up, and to its right. */
    public record TrackBasis(Vec3 forward, Vec3 up, Vec3 right) {
    }

    /**
     * Closest point of any edge within sqrt(maxDistSq) of the query. No edges are built into
     * graphs in this version, so there is never a hit.
     */
    @Nullable
    public static GraphHit nearestGraphHit(Level level, CoasterPathGraph graph, Vec3 query, double maxDistSq) {
        return null;
    }

    /** The same query for a frame between ticks. */
    @Nullable
    public static GraphHit nearestGraphHit(Level level, CoasterPathGraph graph, Vec3 query, double maxDistSq,
                                           @Nullable Double partialTick) {
        return null;
    }

    /** Where the centre of a cart cell snapped at the hit sits: on the spine at the hit. */
    public static Vec3 pathAnchorForSnappedBlock(Level level, GraphHit hit) {
        return hit.point();
    }

    public static Vec3 pathAnchorForSnappedBlock(Level level, GraphHit hit, float partialTick) {
        return hit.point();
    }
}
