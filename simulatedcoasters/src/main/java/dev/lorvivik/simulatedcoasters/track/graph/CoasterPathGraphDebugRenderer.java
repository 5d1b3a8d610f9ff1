package dev.lorvivik.simulatedcoasters.track.graph;

import java.util.List;
import java.util.Set;

import net.createmod.catnip.outliner.Outliner;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * F3 path-continuity trace: the edges reachable along the track from the anchor under the crosshair are highlighted,
 * and their count and open ends are kept for the F3 text.
 */
public final class CoasterPathGraphDebugRenderer {
    private static final int HIGHLIGHT_COLOR = 0x55FF55;

    private static int lastEdgeCount;
    private static List<Vec3> lastEndpoints = List.of();

    private CoasterPathGraphDebugRenderer() {
    }

    /** Traces the path through the anchor; with no anchor (the crosshair on anything else) nothing is traced. */
    public static void traceFrom(Level level, CoasterPathGraph graph, @Nullable BlockPos anchor) {
        Set<Integer> traced = anchor == null ? Set.of() : graph.connectedEdgeIndices(anchor);
        lastEdgeCount = traced.size();
        lastEndpoints = CoasterPathTraceEndpoints.pathEndpointWorldPositions(level, graph, traced);
        for (int i : traced) {
            showSpine("coaster_path_trace", graph.edges().get(i), HIGHLIGHT_COLOR);
        }
    }

    /** Outlines the edge's spine, one line per chord, under keys made of the prefix, the edge's anchors and the chord. */
    public static void showSpine(String keyPrefix, CoasterPathEdge edge, int color) {
        List<Vec3> spine = edge.spine();
        for (int k = 0; k + 1 < spine.size(); k++) {
            Outliner.getInstance().showLine(List.of(keyPrefix, edge.from(), edge.to(), k), spine.get(k), spine.get(k + 1))
                    .colored(color);
        }
    }

    public static int getLastContinuityHighlightEdgeCount() {
        return lastEdgeCount;
    }

    public static List<Vec3> getLastContinuityTraceEndpointWorldPositions() {
        return lastEndpoints;
    }
}
