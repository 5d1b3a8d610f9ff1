// Stand-in for Sable's Pose3dc (dev.ryanhcode.sable.companion.math): read-only view of a pose mapping plot space to world space.
package dev.ryanhcode.sable.companion.math;

import net.minecraft.world.phys.Vec3;
import org.joml.Quaterniondc;
import org.joml.Vector3d;
import org.joml.Vector3dc;

public interface Pose3dc {
    Vector3dc position();

    Quaterniondc orientation();

    Vector3dc rotationPoint();

    Vector3dc scale();

    /** world = orientation * ((plot - rotationPoint) * scale) + position, written into dest. */
    Vector3d transformPosition(Vector3dc plot, Vector3d dest);

    Vec3 transformPosition(Vec3 plot);

    /** Interpolates from this pose to {@code to} by {@code t} into dest (rotation along the shortest arc). */
    Pose3d lerp(Pose3dc to, double t, Pose3d dest);
}
