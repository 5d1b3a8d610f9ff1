/*
 * Each client tick, while the player holds the cart item with the GUI shown and aims at committed
 * track within reach, outlines a cell at the pose the cart would take at the aimed point of the
 * curve; otherwise the preview outline is cleared.
 */
package dev.lorvivik.simulatedcoasters.client.cart;

import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.lorvivik.simulatedcoasters.SimulatedCoasters;
import dev.lorvivik.simulatedcoasters.track.cart.CoasterCartMidTrackPlacement;

import net.createmod.catnip.outliner.Outliner;
import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Previews where the held cart item would place a cart.
 */
@OnlyIn(Dist.CLIENT)
public final class CoasterCartPlacementPreviewRenderer {
    private static final String OUTLINER_KEY = "coaster_cart_placement_preview";
    private static final int OUTLINE_COLOR = 0x1D9CCF;

    private CoasterCartPlacementPreviewRenderer() {
    }

    public static void clientTick(Minecraft mc) {
        Outliner outliner = Outliner.getInstance();
        // The aim is only looked up when the main-hand item is the cart item.
        CoasterCartMidTrackPlacementClient.Aim aim = mc.player == null || mc.options.hideGui
                || !mc.player.getMainHandItem().is(SimulatedCoasters.COASTER_CART.get()) ? null
                : CoasterCartMidTrackPlacementClient.aimedTrack(mc);
        if (aim == null) {
            CoasterCartOutlineRenderer.clear(outliner, OUTLINER_KEY);
            return;
        }
        Pose3d pose = CoasterCartMidTrackPlacement.cartPoseOnCurve(aim.curve(), aim.t());
        // The anchor is the pose applied to (-0.5, -0.5, -0.5), the cell's corner in the pose's
        // own axes, so the box drawn from it is centred on the pose's position rather than
        // starting there.
        CoasterCartOutlineRenderer.showRotatedUnitCubeOutline(outliner, OUTLINER_KEY,
                pose.transformPosition(new Vec3(-0.5, -0.5, -0.5)), pose.orientation(), OUTLINE_COLOR);
    }
}
