package dev.lorvivik.simulatedcoasters.track;

import com.simibubi.create.content.trains.track.BezierConnection;

import net.createmod.catnip.math.VecHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/** Rail frames along a coaster curve. */
public final class CoasterBezierRailFrames {
    private CoasterBezierRailFrames() {
    }

    /**
     * Unit rail-spread direction at t: the face normal there (the end normals blended linearly)
     * crossed with the tangent. The end normals already carry their anchors' joint banks, so the
     * blend also blends the bank and needs nothing from the level.
     */
    public static Vec3 lateralAt(BezierConnection bc, float t, Vec3 tangent, @Nullable Level level) {
        Vec3 tan = tangent.lengthSqr() < 1e-14 ? unitTangentAt(bc, t) : tangent.normalize();
        Vec3 n1 = bc.normals.getFirst();
        Vec3 n2 = bc.normals.getSecond();
        Vec3 face = n1.add(n2.subtract(n1).scale(t));
        if (face.lengthSqr() < 1e-12) {
            face = n1;
        }
        return BezierRailSpread.faceCrossTangentOrFallback(face, tan);
    }

    /** The curve's spine at segment boundary {@code index}, in world space. */
    public static Vec3 spinePoint(BezierConnection bc, int index) {
        return VecHelper.bezier(bc.starts.getFirst(), bc.starts.getSecond(),
            CoasterPeerCurveHandleLengths.controlPointWorld(bc, 0), CoasterPeerCurveHandleLengths.controlPointWorld(bc, 1),
            bc.getSegmentT(index));
    }

    /** Unit tangent of the cubic at t; at a stationary point, the axis of the nearer end (in the direction of travel). */
    public static Vec3 unitTangentAt(BezierConnection bc, float t) {
        Vec3 d = VecHelper.bezierDerivative(bc.starts.getFirst(), bc.starts.getSecond(),
            CoasterPeerCurveHandleLengths.controlPointWorld(bc, 0),
            CoasterPeerCurveHandleLengths.controlPointWorld(bc, 1), t);
        if (d.lengthSqr() > 1e-14) {
            return d.normalize();
        }
        return t < 0.5f ? bc.axes.getFirst().normalize() : bc.axes.getSecond().normalize().scale(-1);
    }
}
