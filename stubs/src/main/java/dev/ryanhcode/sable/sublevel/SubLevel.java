// Stand-in for Sable's SubLevel (dev.ryanhcode.sable.sublevel): a moving body with its own block plot and pose.
package dev.ryanhcode.sable.sublevel;

import java.util.UUID;

import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import net.minecraft.world.level.Level;

public abstract class SubLevel {
    private final Level level;
    private final UUID uniqueId;
    private final LevelPlot plot;
    protected final Pose3d logicalPose = new Pose3d();
    protected final Pose3d lastPose = new Pose3d();
    protected boolean removed;

    protected SubLevel(Level level, UUID uniqueId, LevelPlot plot) {
        this.level = level;
        this.uniqueId = uniqueId;
        this.plot = plot;
    }

    public Level getLevel() {
        return level;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public LevelPlot getPlot() {
        return plot;
    }

    /** The current pose; mutable. */
    public Pose3d logicalPose() {
        return logicalPose;
    }

    /** The pose at the previous tick. */
    public Pose3d lastPose() {
        return lastPose;
    }

    public boolean isRemoved() {
        return removed;
    }
}
