package dev.lorvivik.simulatedcoasters.track.graph;

import com.simibubi.create.content.trains.track.BezierConnection;

import net.minecraft.core.BlockPos;

/** One track curve of a coaster path graph, from the anchor at curve's first end to the one at its second. */
public record CoasterPathEdge(BlockPos from, BlockPos to, BezierConnection curve) {
}
