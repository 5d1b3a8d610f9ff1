/*
 * Client helpers that map points given in a sub-level's plot coordinates into world space for
 * rendering. A balloon's host sub-level is looked up from the id stored on its block entity, and
 * points are transformed by the partial-tick render pose for client sub-levels or by the logical
 * pose otherwise.
 */
package dev.lorvivik.simulatedcoasters.client.balloon;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.Pose3dc;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.lorvivik.simulatedcoasters.balloon.BalloonBlockEntity;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3d;

@OnlyIn(Dist.CLIENT)
public final class BalloonClientSpace {
    private BalloonClientSpace() {
    }

    @Nullable
    public static SubLevel resolveHostSubLevel(Level level, BalloonBlockEntity be) {
        SubLevelContainer container = SubLevelContainer.getContainer(level);
        if (container == null) {
            return null;
        }
        SubLevel hostSub = container.getSubLevel(be.hostSubLevelId());
        // A removed host is treated like a missing one, so callers skip drawing.
        return hostSub != null && !hostSub.isRemoved() ? hostSub : null;
    }

    public static Vec3 plotPointRenderWorld(SubLevel sub, Vector3d plotPoint, float partialTick) {
        // Copies the JOML vector into a Vec3 and delegates to the Vec3 overload.
        return plotPointRenderWorld(sub, new Vec3(plotPoint.x, plotPoint.y, plotPoint.z), partialTick);
    }

    public static Vec3 plotPointRenderWorld(SubLevel sub, Vec3 plotPoint, float partialTick) {
        Pose3dc pose = renderPose(sub, partialTick);
        // With no pose the plot point is returned unchanged.
        return pose == null ? plotPoint : pose.transformPosition(plotPoint);
    }

    private static Pose3dc renderPose(SubLevel sub, float partialTick) {
        // Client sub-levels use the interpolated render pose, so strings move smoothly between
        // ticks.
        return sub instanceof ClientSubLevel clientSub ? clientSub.renderPose(partialTick) : sub.logicalPose();
    }
}
