package dev.lorvivik.simulatedcoasters.track.graph;

import com.simibubi.create.content.trains.track.BezierConnection;

import dev.lorvivik.simulatedcoasters.track.CoasterBezierRailFrames;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

/** One track curve of a coaster path graph, from the anchor at curve's first end to the one at its second. */
public record CoasterPathEdge(BlockPos from, BlockPos to, BezierConnection curve) {

    /**
     * World points of the curve's spine at its segment boundaries, from the first end to the second; point i sits
     * at curve parameter {@code curve.getSegmentT(i)}.
     */
    public List<Vec3> spine() {
        List<Vec3> out = new ArrayList<>();
        for (int i = 0; i <= curve.getSegmentCount(); i++) {
            out.add(CoasterBezierRailFrames.spinePoint(curve, i));
        }
        return out;
    }
}
