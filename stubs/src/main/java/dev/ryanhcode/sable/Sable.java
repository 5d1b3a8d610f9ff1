// Stand-in for Sable's entry class (dev.ryanhcode.sable): the HELPER lookups over a level's sub-levels.
package dev.ryanhcode.sable;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.SubLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class Sable {
    public static final Helper HELPER = new Helper();

    private Sable() {
    }

    public static final class Helper {
        private Helper() {
        }

        /** The sub-level whose plot holds this level position, or null for a position in the ordinary world. */
        public SubLevel getContaining(Level level, BlockPos pos) {
            for (SubLevel subLevel : SubLevelContainer.getContainer(level).getAllSubLevels()) {
                if (subLevel.getPlot().contains(pos)) {
                    return subLevel;
                }
            }
            return null;
        }

        /** World velocity, in blocks per second, of a plot-space point: its move over the last tick times 20. */
        public Vec3 getVelocity(Level level, SubLevel subLevel, Vec3 plotPos) {
            Pose3d now = subLevel.logicalPose();
            Pose3d before = subLevel.lastPose();
            return now.transformPosition(plotPos).subtract(before.transformPosition(plotPos)).scale(20);
        }
    }
}
