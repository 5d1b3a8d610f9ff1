// Stand-in for Sable's ClientSubLevel (dev.ryanhcode.sable.sublevel): the client side of a sub-level, drawn between ticks.
package dev.ryanhcode.sable.sublevel;

import java.util.UUID;

import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.companion.math.Pose3dc;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import net.minecraft.world.level.Level;

public class ClientSubLevel extends SubLevel {
    public ClientSubLevel(Level level, UUID uniqueId, LevelPlot plot) {
        super(level, uniqueId, plot);
    }

    /** The pose between the last and the current tick. */
    public Pose3dc renderPose(float partialTick) {
        return lastPose.lerp(logicalPose, partialTick, new Pose3d());
    }
}
