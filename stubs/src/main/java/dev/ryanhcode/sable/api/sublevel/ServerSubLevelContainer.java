// Stand-in for Sable's ServerSubLevelContainer (dev.ryanhcode.sable.api.sublevel): allocates server sub-levels, each with its own plot.
package dev.ryanhcode.sable.api.sublevel;

import java.util.UUID;

import dev.ryanhcode.sable.api.physics.SubLevelPhysicsSystem;
import dev.ryanhcode.sable.companion.math.Pose3dc;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import net.minecraft.server.level.ServerLevel;

public class ServerSubLevelContainer extends SubLevelContainer {
    private final ServerLevel level;
    private final SubLevelPhysicsSystem physicsSystem = new SubLevelPhysicsSystem();
    private int nextPlotIndex;

    public ServerSubLevelContainer(ServerLevel level) {
        this.level = level;
    }

    /** A new sub-level with a fresh id and an empty plot, starting (and last seen) at the given pose. */
    public ServerSubLevel allocateNewSubLevel(Pose3dc pose) {
        ServerSubLevel subLevel = new ServerSubLevel(level, UUID.randomUUID(), new LevelPlot(level, LevelPlot.plotCenter(nextPlotIndex++)));
        subLevel.logicalPose().set(pose);
        subLevel.updateLastPose();
        subLevels.put(subLevel.getUniqueId(), subLevel);
        return subLevel;
    }

    public SubLevelPhysicsSystem physicsSystem() {
        return physicsSystem;
    }
}
