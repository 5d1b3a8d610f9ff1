package dev.lorvivik.simulatedcoasters.track.graph;

import java.util.List;

/**
 * The coaster track of a level as a graph: one edge per curve, indexed by position in the list.
 */
public record CoasterPathGraph(List<CoasterPathEdge> edges) {
    public static final CoasterPathGraph EMPTY = new CoasterPathGraph(List.of());
}
