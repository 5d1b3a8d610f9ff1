package dev.lorvivik.simulatedcoasters.track.cart;

import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Spacing rules for chain links between carts, measured between the two carts' bearing centres.
 */
public final class CoasterCartLinkPlacement {
    /** Two one-block carts closer than this would overlap. */
    private static final double MIN_LINK_DISTANCE = 1.0;
    private static final double MAX_LINK_DISTANCE = 3.0;
    /** Link spacing snaps to quarter blocks unless snapping is suppressed; the wrench edits it by a step. */
    static final double LINK_DISTANCE_SNAP_STEP = 0.25;

    private CoasterCartLinkPlacement() {
    }

    /** World centre of the cart's bearing cell, interpolated from the last to the logical pose. */
    @Nullable
    public static Vec3 partnerBearingCenterWorld(SubLevel cart, double partialTick) {
        BlockPos bearing = CoasterCartTrackSnap.representativeBearingPlotPos(cart);
        if (bearing == null) {
            return null;
        }
        Pose3d pose = new Pose3d();
        cart.lastPose().lerp(cart.logicalPose(), partialTick, pose);
        return pose.transformPosition(Vec3.atCenterOf(bearing));
    }

    /**
     * Distance between the two bearing centres; a null partial tick measures the logical poses. NaN when either
     * cart has no bearing.
     */
    public static double bearingCenterDistance(SubLevel a, SubLevel b, @Nullable Double partialTick) {
        Vec3 ca = bearingCenter(a, partialTick);
        Vec3 cb = bearingCenter(b, partialTick);
        if (ca == null || cb == null) {
            return Double.NaN;
        }
        return ca.distanceTo(cb);
    }

    /** The spacing a link made now would get: the distance snapped to the step (unless suppressed), kept in range. */
    public static double resolveChainLinkDistance(
            Level level, SubLevel a, SubLevel b, double partialTick, boolean suppressSnap) {
        double d = bearingCenterDistance(a, b, partialTick);
        if (Double.isNaN(d)) {
            return d;
        }
        if (!suppressSnap) {
            d = Math.round(d / LINK_DISTANCE_SNAP_STEP) * LINK_DISTANCE_SNAP_STEP;
        }
        return Mth.clamp(d, MIN_LINK_DISTANCE, MAX_LINK_DISTANCE);
    }

    public static boolean rejectsLinkDistance(double distance) {
        return isLinkDistanceTooClose(distance) || distance > MAX_LINK_DISTANCE;
    }

    /** False for NaN, so an unmeasurable distance reads as too far. */
    public static boolean isLinkDistanceTooClose(double distance) {
        return distance < MIN_LINK_DISTANCE;
    }

    public static Component linkDistanceRejectActionBarComponent(double distance) {
        String key = isLinkDistanceTooClose(distance)
                ? "simulatedcoasters.cart.link_too_close"
                : "simulatedcoasters.cart.link_too_far";
        double limit = isLinkDistanceTooClose(distance) ? MIN_LINK_DISTANCE : MAX_LINK_DISTANCE;
        return Component.translatable(key, formatBlocks(limit)).withStyle(ChatFormatting.RED);
    }

    public static Component linkDistanceActionBarComponent(double distance) {
        return Component.translatable("simulatedcoasters.cart.link_distance", formatBlocks(distance));
    }

    @Nullable
    private static Vec3 bearingCenter(SubLevel cart, @Nullable Double partialTick) {
        if (partialTick != null) {
            return partnerBearingCenterWorld(cart, partialTick);
        }
        BlockPos bearing = CoasterCartTrackSnap.representativeBearingPlotPos(cart);
        return bearing == null ? null : cart.logicalPose().transformPosition(Vec3.atCenterOf(bearing));
    }

    private static String formatBlocks(double blocks) {
        return String.format(Locale.ROOT, "%.2f", blocks);
    }
}
