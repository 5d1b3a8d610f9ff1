// Stand-in for Sable's Pose3d (dev.ryanhcode.sable.companion.math): position, orientation, rotation point and scale of a sub-level.
package dev.ryanhcode.sable.companion.math;

import net.minecraft.world.phys.Vec3;
import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.joml.Vector3dc;

public class Pose3d implements Pose3dc {
    private final Vector3d position = new Vector3d();
    private final Quaterniond orientation = new Quaterniond();
    private final Vector3d rotationPoint = new Vector3d();
    private final Vector3d scale = new Vector3d(1, 1, 1);

    @Override
    public Vector3d position() {
        return position;
    }

    @Override
    public Quaterniond orientation() {
        return orientation;
    }

    @Override
    public Vector3d rotationPoint() {
        return rotationPoint;
    }

    @Override
    public Vector3d scale() {
        return scale;
    }

    public Pose3d set(Pose3dc other) {
        position.set(other.position());
        orientation.set(other.orientation());
        rotationPoint.set(other.rotationPoint());
        scale.set(other.scale());
        return this;
    }

    @Override
    public Vector3d transformPosition(Vector3dc plot, Vector3d dest) {
        dest.set(plot).sub(rotationPoint).mul(scale);
        orientation.transform(dest);
        return dest.add(position);
    }

    @Override
    public Vec3 transformPosition(Vec3 plot) {
        Vector3d world = transformPosition(new Vector3d(plot.x, plot.y, plot.z), new Vector3d());
        return new Vec3(world.x, world.y, world.z);
    }

    @Override
    public Pose3d lerp(Pose3dc to, double t, Pose3d dest) {
        position.lerp(to.position(), t, dest.position);
        rotationPoint.lerp(to.rotationPoint(), t, dest.rotationPoint);
        scale.lerp(to.scale(), t, dest.scale);
        orientation.slerp(to.orientation(), t, dest.orientation);
        return dest;
    }
}
