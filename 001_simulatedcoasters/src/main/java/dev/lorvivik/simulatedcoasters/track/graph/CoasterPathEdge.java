package dev.lorvivik.simulatedcoasters.track.graph;

import com.simibubi.create.content.trains.track.BezierConnection;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

/** One track curve of a coaster path graph, from the anchor at curve's first end to the one at its second. */
public record CoasterPathEdge(BlockPos from, BlockPos to, BezierConnection curve) {

    /**
     * World points of the curve's spine at its segment boundaries, from the first end to the second; point i sits
     * at curve parameter {@code curve.getSegmentT(i)}. The curve's samples are shifted so the first one is its start.
     */
    public List<Vec3> spine() {
        List<Vec3> out = new ArrayList<>();
        Vec3 shift = null;
        for (BezierConnection.Segment segment : curve) {
            if (shift == null) {
                shift = curve.starts.getFirst().subtract(segment.position);
            }
            out.add(segment.position.add(shift));
        }
        return out;
    }
}
