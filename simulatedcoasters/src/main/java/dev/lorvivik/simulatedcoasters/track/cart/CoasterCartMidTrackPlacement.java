package dev.lorvivik.simulatedcoasters.track.cart;

import com.simibubi.create.content.trains.track.BezierConnection;

import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.lorvivik.simulatedcoasters.SimulatedCoasters;
import dev.lorvivik.simulatedcoasters.SimulatedCoastersBlocks;
import dev.lorvivik.simulatedcoasters.track.CoasterPeerCurveHandleLengths;
import dev.lorvivik.simulatedcoasters.track.anchor.CoasterAnchorpointBlockEntity;

import net.createmod.catnip.math.VecHelper;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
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

    /** A cart at t on the curve, the plot origin on the spine. */
    public static Pose3d cartPoseOnCurve(BezierConnection curve, float t) {
        Vec3 point = VecHelper.bezier(curve.starts.getFirst(), curve.starts.getSecond(),
                CoasterPeerCurveHandleLengths.controlPointWorld(curve, 0),
                CoasterPeerCurveHandleLengths.controlPointWorld(curve, 1), t);
        Pose3d pose = new Pose3d();
        pose.position().set(point.x, point.y, point.z);
        pose.orientation().set(CoasterCartTrackSnap.orientation(CoasterCartTrackSnap.trackBasis(curve, t, null)));
        return pose;
    }

    /** A cart sub-level snapped onto the track, for a cart item in the main hand (used up outside creative). */
    static void placeOnTrack(ServerPlayer player, BlockPos from, BlockPos to, float t) {
        ItemStack stack = player.getMainHandItem();
        // The curve stored at an anchor starts there, as the client measured t.
        BezierConnection curve = player.level().getBlockEntity(from) instanceof CoasterAnchorpointBlockEntity anchor
                ? anchor.getAnchorPeerCurvesView().get(to) : null;
        if (curve == null || !stack.is(SimulatedCoasters.COASTER_CART.get())) {
            return;
        }
        ServerSubLevel cart = ((ServerSubLevelContainer) SubLevelContainer.getContainer(player.level()))
                .allocateNewSubLevel(cartPoseOnCurve(curve, t));
        Vec3 bearingCenter = Vec3.atCenterOf(cart.getPlot().getCenterBlock());
        cart.logicalPose().rotationPoint().set(bearingCenter.x, bearingCenter.y, bearingCenter.z);
        cart.updateLastPose();
        cart.getPlot().getEmbeddedLevelAccessor().setBlock(BlockPos.ZERO, SimulatedCoastersBlocks.COASTER_CART_BLOCK.get()
                .defaultBlockState().setValue(CoasterCartBlock.SNAP_ENGAGED, true), Block.UPDATE_CLIENTS);
        if (!player.getAbilities().instabuild) {
            stack.shrink(1);
        }
    }
}
