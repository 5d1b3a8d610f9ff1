package dev.lorvivik.simulatedcoasters.client.track;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.companion.math.Pose3dc;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.jetbrains.annotations.Nullable;

/**
 * Maps anchor positions between a sub-level's plot and the rendered world on the client.
 */
@OnlyIn(Dist.CLIENT)
public final class CoasterAnchorClientSpace {

    private CoasterAnchorClientSpace() {
    }

    /**
     * True when both anchors can be drawn: their blocks are loaded and any sub-level holding them
     * still exists.
     */
    public static boolean anchorHostsWithinPreviewSpan(Level level, BlockPos anchorA, BlockPos anchorB) {
        return hostPresent(level, anchorA) && hostPresent(level, anchorB);
    }

    private static boolean hostPresent(Level level, BlockPos anchor) {
        if (!level.isLoaded(anchor)) {
            return false;
        }
        SubLevel sub = Sable.HELPER.getContaining(level, anchor);
        return sub == null || !sub.isRemoved();
    }

    /**
     * Maps a point in the plot of the sub-level that holds sublevelHost to world space at the
     * given partial tick. Outside any sub-level the point is already in world space.
     */
    public static Vec3 toRenderWorld(Level level, @Nullable BlockPos sublevelHost, Vec3 plotLocal, float partialTick) {
        if (sublevelHost == null) {
            return plotLocal;
        }
        SubLevel sub = Sable.HELPER.getContaining(level, sublevelHost);
        if (sub == null) {
            return plotLocal;
        }
        // Client sub-levels use the interpolated render pose so previews follow their smooth motion.
        Pose3dc pose = sub instanceof ClientSubLevel clientSub ? clientSub.renderPose(partialTick) : sub.logicalPose();
        return pose.transformPosition(plotLocal);
    }
}
