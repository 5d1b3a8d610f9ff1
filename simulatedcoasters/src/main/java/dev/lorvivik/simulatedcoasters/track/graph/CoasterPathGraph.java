package dev.lorvivik.simulatedcoasters.track.graph;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;

/**
 * The coaster track of a level as a graph: anchors are its vertices, one edge per curve, indexed by position in the
 * list.
 */
public record CoasterPathGraph(List<CoasterPathEdge> edges) {
    public static final CoasterPathGraph EMPTY = new CoasterPathGraph(List.of());

    /** Indices of every edge that can be reached from the anchor along the track; empty when no edge touches it. */
    public Set<Integer> connectedEdgeIndices(BlockPos anchor) {
        Set<Integer> out = new LinkedHashSet<>();
        Set<BlockPos> seen = new LinkedHashSet<>();
        Deque<BlockPos> open = new ArrayDeque<>(List.of(anchor));
        while (!open.isEmpty()) {
            BlockPos at = open.poll();
            if (!seen.add(at)) {
                continue;
            }
            for (int i = 0; i < edges.size(); i++) {
                CoasterPathEdge e = edges.get(i);
                if (e.from().equals(at) || e.to().equals(at)) {
                    out.add(i);
                    open.add(e.from().equals(at) ? e.to() : e.from());
                }
            }
        }
        return out;
    }
}
