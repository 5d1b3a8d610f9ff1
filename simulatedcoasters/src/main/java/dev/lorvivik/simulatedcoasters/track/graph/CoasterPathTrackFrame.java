package dev.lorvivik.simulatedcoasters.track.graph;

import java.util.List;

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

    /** Closest point of any edge within sqrt(maxDistSq) of the query, or null when no edge comes that close. */
    @Nullable
    public static GraphHit nearestGraphHit(Level level, CoasterPathGraph graph, Vec3 query, double maxDistSq) {
        GraphHit best = null;
        double bestSq = maxDistSq;
        for (int i = 0; i < graph.edges().size(); i++) {
            CoasterPathEdge edge = graph.edges().get(i);
            List<Vec3> spine = edge.spine();
            // Each chord between two spine points stands in for the curve between their parameters.
            for (int k = 0; k + 1 < spine.size(); k++) {
                Vec3 a = spine.get(k);
                Vec3 ab = spine.get(k + 1).subtract(a);
                double lenSq = ab.lengthSqr();
                double u = lenSq == 0 ? 0 : Math.max(0, Math.min(1, query.subtract(a).dot(ab) / lenSq));
                Vec3 point = a.add(ab.scale(u));
                double distSq = point.distanceToSqr(query);
                if (distSq <= bestSq) {
                    bestSq = distSq;
                    float t0 = edge.curve().getSegmentT(k);
                    best = new GraphHit(i, (float) (t0 + (edge.curve().getSegmentT(k + 1) - t0) * u), point);
                }
            }
        }
        return best;
    }

    /** The same query for a frame between ticks; the graph holds the curves of the last tick, so it answers the same. */
    @Nullable
    public static GraphHit nearestGraphHit(Level level, CoasterPathGraph graph, Vec3 query, double maxDistSq,
                                           @Nullable Double partialTick) {
        return nearestGraphHit(level, graph, query, maxDistSq);
    }

    /** Where the centre of a cart cell snapped at the hit sits: on the spine at the hit. */
    public static Vec3 pathAnchorForSnappedBlock(Level level, GraphHit hit) {
        return hit.point();
    }

    public static Vec3 pathAnchorForSnappedBlock(Level level, GraphHit hit, float partialTick) {
        return hit.point();
    }
}
