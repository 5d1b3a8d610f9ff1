package dev.lorvivik.simulatedcoasters.track;

import com.simibubi.create.content.trains.track.BezierConnection;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/** The frame a curve stores at one of its ends, as stored (callers normalise). */
public record CoasterBezierEndpointData(Vec3 start, Vec3 axis, Vec3 normal) {

    /** The frame at the end of bc whose anchor is pos, or null when pos is neither end. */
    @Nullable
    public static CoasterBezierEndpointData at(@Nullable BezierConnection bc, @Nullable BlockPos pos) {
        if (bc == null || pos == null) {
            return null;
        }
        if (bc.bePositions.getFirst().equals(pos)) {
            return new CoasterBezierEndpointData(bc.starts.getFirst(), bc.axes.getFirst(), bc.normals.getFirst());
        }
        if (bc.bePositions.getSecond().equals(pos)) {
            return new CoasterBezierEndpointData(bc.starts.getSecond(), bc.axes.getSecond(), bc.normals.getSecond());
        }
        return null;
    }
}
