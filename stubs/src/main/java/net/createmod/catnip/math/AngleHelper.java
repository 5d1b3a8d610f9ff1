// Stand-in for Catnip's AngleHelper (net.createmod.catnip.math): radian/degree conversion.
package net.createmod.catnip.math;

public final class AngleHelper {
    private AngleHelper() {
    }

    public static float deg(double radians) {
        return (float) Math.toDegrees(radians);
    }
}
