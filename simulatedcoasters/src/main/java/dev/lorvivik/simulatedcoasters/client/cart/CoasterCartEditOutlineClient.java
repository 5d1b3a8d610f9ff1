/*
 * Each client tick, this draws an outline around the cart selected in edit mode or removes it. One
 * fixed outliner key is used, so each draw replaces the previous outline. The outline is yellow
 * when the client link state holds any train link for the cart and grey otherwise. Every path that
 * does not draw clears the key, so no stale outline remains after editing ends, the GUI is hidden
 * or the cart vanishes.
 */
package dev.lorvivik.simulatedcoasters.client.cart;

import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.lorvivik.simulatedcoasters.track.cart.CoasterCartMidTrackPlacement;
import dev.lorvivik.simulatedcoasters.track.cart.CoasterCartResolve;

import java.util.UUID;

import net.createmod.catnip.animation.AnimationTickHolder;
import net.createmod.catnip.outliner.Outliner;
import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Client outline of the active cart while edit mode is on; colored by whether the cart has train links.
 */
@OnlyIn(Dist.CLIENT)
public final class CoasterCartEditOutlineClient {
    /**
     * A fixed key makes each tick update the same outline entry instead of adding a new one.
     */
    private static final String OUTLINER_KEY = "coaster_cart_edit_active";
    private static final int OUTLINE_COLOR_CONNECTED = 0xFFDD55;
    private static final int OUTLINE_COLOR_UNCONNECTED = 0x888888;

    private CoasterCartEditOutlineClient() {}

    public static void clientTick(final Minecraft mc) {
        final Outliner outliner = Outliner.getInstance();
        if (!CoasterCartEditMode.isActive()) {
            CoasterCartOutlineRenderer.clear(outliner, OUTLINER_KEY);
            return;
        }
        // Hidden GUI also removes the outline, matching how the HUD hides.
        if (mc.player == null || mc.level == null || mc.options.hideGui) {
            CoasterCartOutlineRenderer.clear(outliner, OUTLINER_KEY);
            return;
        }
        final UUID cartId = CoasterCartEditMode.getActiveCartId();
        if (cartId == null) {
            CoasterCartOutlineRenderer.clear(outliner, OUTLINER_KEY);
            return;
        }
        final SubLevel cart = CoasterCartResolve.findCartById(mc.level, cartId);
        if (cart == null || cart.isRemoved()) {
            CoasterCartOutlineRenderer.clear(outliner, OUTLINER_KEY);
            return;
        }

        // Interpolates by partial tick so the outline follows the moving cart smoothly between
        // ticks.
        final float partialTick = AnimationTickHolder.getPartialTicks(mc.level);
        final boolean hasConnections = !CoasterCartTrainLinkClientState.linksFor(mc.level.dimension(), cartId).isEmpty();
        final int color = hasConnections ? OUTLINE_COLOR_CONNECTED : OUTLINE_COLOR_UNCONNECTED;
        drawCartOutline(outliner, cart, partialTick, color);
    }

    private static void drawCartOutline(
            final Outliner outliner,
            final SubLevel cart,
            final float partialTick,
            final int color
    ) {
        // Blends the last pose toward the logical pose into a new pose. A partialTick of 0.25
        // gives a pose a quarter of the way from lastPose to logicalPose.
        final Pose3d pose = new Pose3d();
        cart.lastPose().lerp(cart.logicalPose(), partialTick, pose);
        final Vec3 plotOrigin = CoasterCartMidTrackPlacement.plotOriginFromPlacedCart(cart, pose);
        // Without a plot origin the box cannot be placed, so any earlier outline is removed.
        if (plotOrigin == null) {
            CoasterCartOutlineRenderer.clear(outliner, OUTLINER_KEY);
            return;
        }
        CoasterCartOutlineRenderer.showRotatedUnitCubeOutline(
                outliner,
                OUTLINER_KEY,
                plotOrigin,
                pose.orientation(),
                color
        );
    }
}
