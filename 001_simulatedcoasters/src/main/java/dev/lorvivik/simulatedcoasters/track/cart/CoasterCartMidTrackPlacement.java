package dev.lorvivik.simulatedcoasters.track.cart;

import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.SubLevel;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Placement of carts onto coaster track and the geometry of a placed cart.
 */
public final class CoasterCartMidTrackPlacement {

    private CoasterCartMidTrackPlacement() {
    }

    /**
     * World position, under the given pose, of the lower corner of the cart's bearing cell; the cart's unit cube
     * spans (0..1)³ from there in the pose's orientation. Null when the sub-level has no cart block.
     */
    @Nullable
    public static Vec3 plotOriginFromPlacedCart(SubLevel cart, Pose3d pose) {
        BlockPos bearing = CoasterCartTrackSnap.representativeBearingPlotPos(cart);
        return bearing == null ? null : pose.transformPosition(Vec3.atLowerCornerOf(bearing));
    }
}
