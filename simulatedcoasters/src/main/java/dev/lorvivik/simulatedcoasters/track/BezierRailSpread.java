package dev.lorvivik.simulatedcoasters.track;

import net.minecraft.world.phys.Vec3;

/** Direction the two rails spread from the spine. */
public final class BezierRailSpread {
    private BezierRailSpread() {
    }

    /**
     * faceNormal x tangent, so that chord x result points along the face normal. When the normal
     * is parallel to the tangent, world up and then world X take its place; never zero.
     */
    public static Vec3 faceCrossTangentOrFallback(Vec3 faceNormal, Vec3 tangentUnit) {
        Vec3 spread = faceNormal.cross(tangentUnit);
        if (spread.lengthSqr() < 1e-10) {
            spread = new Vec3(0, 1, 0).cross(tangentUnit);
        }
        if (spread.lengthSqr() < 1e-10) {
            spread = new Vec3(1, 0, 0).cross(tangentUnit);
        }
        if (spread.lengthSqr() < 1e-10) {
            return new Vec3(1, 0, 0);
        }
        return spread.normalize();
    }
}
