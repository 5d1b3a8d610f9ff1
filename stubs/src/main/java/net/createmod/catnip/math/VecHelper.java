// Stand-in for Catnip's VecHelper (net.createmod.catnip.math): linear interpolation and cubic Bezier evaluation.
package net.createmod.catnip.math;

import net.minecraft.world.phys.Vec3;

public final class VecHelper {
    private VecHelper() {
    }

    public static Vec3 lerp(float t, Vec3 from, Vec3 to) {
        return from.add(to.subtract(from).scale(t));
    }

    /** Cubic Bezier from p1 to p2 with control points q1 (after p1) and q2 (before p2). */
    public static Vec3 bezier(Vec3 p1, Vec3 p2, Vec3 q1, Vec3 q2, float t) {
        double u = 1 - t;
        return p1.scale(u * u * u)
            .add(q1.scale(3 * u * u * t))
            .add(q2.scale(3 * u * t * t))
            .add(p2.scale(t * t * (double) t));
    }

    /** First derivative of {@link #bezier} with respect to t. */
    public static Vec3 bezierDerivative(Vec3 p1, Vec3 p2, Vec3 q1, Vec3 q2, float t) {
        double u = 1 - t;
        return q1.subtract(p1).scale(3 * u * u)
            .add(q2.subtract(q1).scale(6 * u * t))
            .add(p2.subtract(q2).scale(3 * t * (double) t));
    }
}
