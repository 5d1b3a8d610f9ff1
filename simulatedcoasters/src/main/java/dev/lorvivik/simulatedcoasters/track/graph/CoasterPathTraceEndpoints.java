package dev.lorvivik.simulatedcoasters.track.graph;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Open ends of a set of path edges: edge ends whose anchor no other edge of the set touches.
 */
public final class CoasterPathTraceEndpoints {
    private CoasterPathTraceEndpoints() {
    }

    /** One open end: the edge's index in the graph, and which of its ends (its first when atStart). */
    public record OpenEndRef(int edgeIndex, boolean atStart) {
    }

    public static Set<Integer> allEdgeIndices(CoasterPathGraph graph) {
        Set<Integer> out = new LinkedHashSet<>();
        for (int i = 0; i < graph.edges().size(); i++) {
            out.add(i);
        }
        return out;
    }

    /** In edge-index order, the first end of an edge before its second. */
    public static List<OpenEndRef> pathOpenEndRefs(Level level, CoasterPathGraph graph, Set<Integer> edgeIndices) {
        Map<BlockPos, Integer> ends = new HashMap<>();
        for (int i : edgeIndices) {
            CoasterPathEdge e = graph.edges().get(i);
            ends.merge(e.from(), 1, Integer::sum);
            ends.merge(e.to(), 1, Integer::sum);
        }
        List<OpenEndRef> out = new ArrayList<>();
        for (int i = 0; i < graph.edges().size(); i++) {
            if (!edgeIndices.contains(i)) {
                continue;
            }
            CoasterPathEdge e = graph.edges().get(i);
            if (ends.get(e.from()) == 1) {
                out.add(new OpenEndRef(i, true));
            }
            if (ends.get(e.to()) == 1) {
                out.add(new OpenEndRef(i, false));
            }
        }
        return out;
    }

    /** The curve start at each open end, in the order of {@link #pathOpenEndRefs}. */
    public static List<Vec3> pathEndpointWorldPositions(Level level, CoasterPathGraph graph, Set<Integer> edgeIndices) {
        List<Vec3> out = new ArrayList<>();
        for (OpenEndRef ref : pathOpenEndRefs(level, graph, edgeIndices)) {
            CoasterPathEdge e = graph.edges().get(ref.edgeIndex());
            out.add(ref.atStart() ? e.curve().starts.getFirst() : e.curve().starts.getSecond());
        }
        return out;
    }
}
