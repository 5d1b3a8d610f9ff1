// Stand-in for Sable's ServerSubLevel (dev.ryanhcode.sable.sublevel): the server side of a sub-level.
package dev.ryanhcode.sable.sublevel;

import java.util.UUID;

import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import net.minecraft.server.level.ServerLevel;
import org.joml.Vector3d;
import org.joml.Vector3dc;

public class ServerSubLevel extends SubLevel {
    private final MassTracker massTracker = new MassTracker();

    public ServerSubLevel(ServerLevel level, UUID uniqueId, LevelPlot plot) {
        super(level, uniqueId, plot);
    }

    /** Marks the sub-level removed; its container stops listing it. */
    public void markRemoved() {
        removed = true;
    }

    public void updateLastPose() {
        lastPose.set(logicalPose);
    }

    /** Mass data comes from the physics engine, which the stand-in does not run. */
    public void updateMergedMassData(float amount) {
    }

    public MassTracker getMassTracker() {
        return massTracker;
    }

    /** The body's mass properties; the center of mass is unknown (null) unless a host or test sets it. */
    public static class MassTracker {
        public Vector3d centerOfMass;

        public Vector3dc getCenterOfMass() {
            return centerOfMass;
        }
    }
}
