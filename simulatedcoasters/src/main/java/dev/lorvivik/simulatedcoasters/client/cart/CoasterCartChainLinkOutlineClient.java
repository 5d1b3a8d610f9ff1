/*
 * Each client tick, while the main hand holds a chain that stores a link target, outlines the
 * selected cart and, when the crosshair resolves to a different cart, that cart too. It also shows
 * a particle span between the two bearing centres and an action bar with the link distance or the
 * reason the link is refused. Any failed precondition clears both outlines and blanks the action
 * bar, but only if this class put text there. The action bar flag and key are static and carry
 * over between ticks, so a message is sent again only when its key changes.
 * playDenyIfCoupleBlocked repeats the distance and couple checks for a clicked cart to decide
 * whether to play a deny sound.
 */
package dev.lorvivik.simulatedcoasters.client.cart;

import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.lorvivik.simulatedcoasters.client.track.BezierHandleClientSounds;
import dev.lorvivik.simulatedcoasters.track.CoasterTrackPlacement;
import dev.lorvivik.simulatedcoasters.track.cart.CoasterCartChainLinkInteraction;
import dev.lorvivik.simulatedcoasters.track.cart.CoasterCartLinkPlacement;
import dev.lorvivik.simulatedcoasters.track.cart.CoasterCartLinkSelection;
import dev.lorvivik.simulatedcoasters.track.cart.CoasterCartMidTrackPlacement;
import dev.lorvivik.simulatedcoasters.track.cart.CoasterCartResolve;
import dev.lorvivik.simulatedcoasters.track.cart.CoasterCartTrainLinkConstraint;

import java.util.Locale;
import java.util.UUID;

import net.createmod.catnip.animation.AnimationTickHolder;
import net.createmod.catnip.outliner.Outliner;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.jetbrains.annotations.Nullable;

/**
 * Chain pairing outlines: the selected cart while the held chain targets it, and the hovered cart when it differs
 * from the selection, together with a link-distance action bar and a preview particle span.
 */
@OnlyIn(Dist.CLIENT)
public final class CoasterCartChainLinkOutlineClient {

    /**
     * The outliner keeps one entry per key, so redrawing under these two fixed keys each tick
     * replaces the previous outline instead of adding new ones.
     */
    private static final String OUTLINER_KEY_SELECTED = "coaster_cart_chain_link_selected";
    private static final String OUTLINER_KEY_HOVER = "coaster_cart_chain_link_hover";
    /**
     * Used for both outlines when the link is refused; otherwise both use 0x1D9CCF.
     */
    private static final int BLOCKED_OUTLINE_COLOR = 0xFF4747;

    /**
     * Records whether this class last wrote the action bar and with which key, so the bar is
     * blanked only when it holds this class's message and is not resent while the message is
     * unchanged.
     */
    private static boolean linkActionBarShowing;
    private static String linkActionBarKey = "";

    private CoasterCartChainLinkOutlineClient() {
    }

    public static void clientTick(Minecraft mc) {
        Outliner outliner = Outliner.getInstance();
        // Hiding the GUI also removes the outlines and ends the action bar message.
        if (mc.player == null || mc.level == null || mc.options.hideGui) {
            endLinkActionBarIfShowing(mc.player);
            clear(outliner);
            return;
        }
        ItemStack chain = mc.player.getMainHandItem();
        if (!chain.is(Items.CHAIN) || !CoasterCartLinkSelection.hasLinkTarget(chain)) {
            endLinkActionBarIfShowing(mc.player);
            clear(outliner);
            return;
        }
        UUID selectedId = CoasterCartLinkSelection.readLinkTarget(chain);
        if (selectedId == null) {
            endLinkActionBarIfShowing(mc.player);
            clear(outliner);
            return;
        }
        // Partial ticks are used to interpolate cart poses, so the outlines and distances match
        // the smoothly rendered carts.
        float pt = AnimationTickHolder.getPartialTicks(mc.level);
        SubLevel selected = CoasterCartResolve.findCartById(mc.level, selectedId);
        if (selected == null || selected.isRemoved()) {
            endLinkActionBarIfShowing(mc.player);
            clear(outliner);
            return;
        }

        SubLevel hover = mc.hitResult == null
                ? null
                : CoasterCartChainLinkInteraction.resolveHoveredCart(mc.level, mc.hitResult);
        // Looking at the selected cart itself counts as having no partner, so only the selection
        // outline is drawn.
        boolean linkToHover = hover != null && !hover.getUniqueId().equals(selectedId);
        double linkDist = Double.NaN;
        double linkDistForGate = Double.NaN;
        boolean linkDistanceRejected = false;
        String coupleLinkRejectKey = null;
        Vec3 selectedBearing = null;
        Vec3 hoverBearing = null;
        if (linkToHover) {
            // Two distances are kept: the gate distance is the plain bearing-centre distance that
            // decides acceptance, and linkDist is the shown value, which also depends on whether
            // link snapping is suppressed.
            linkDistForGate = CoasterCartLinkPlacement.bearingCenterDistance(selected, hover, (double) pt);
            linkDist = CoasterCartLinkPlacement.resolveChainLinkDistance(
                    mc.level,
                    selected,
                    hover,
                    pt,
                    CoasterCartLinkSnapClient.isSuppressLinkSnap()
            );
            // A NaN gate distance counts as rejected, so a pair whose distance cannot be measured
            // is never shown as linkable.
            linkDistanceRejected = Double.isNaN(linkDistForGate)
                    || CoasterCartLinkPlacement.rejectsLinkDistance(linkDistForGate);
            // The couple check runs only after spacing passes, so at most one refusal reason is
            // set.
            if (!linkDistanceRejected) {
                coupleLinkRejectKey = CoasterCartTrainLinkConstraint.coupleRejectLangKey(selected, hover);
            }
            selectedBearing = CoasterCartLinkPlacement.partnerBearingCenterWorld(selected, pt);
            hoverBearing = CoasterCartLinkPlacement.partnerBearingCenterWorld(hover, pt);
        }
        // Either refusal turns both outlines red and stops the preview particles.
        boolean coupleBlocked = linkDistanceRejected || coupleLinkRejectKey != null;
        int selectedColor = coupleBlocked ? BLOCKED_OUTLINE_COLOR : 0x1D9CCF;

        drawCartOutline(outliner, OUTLINER_KEY_SELECTED, selected, pt, selectedColor);

        if (linkToHover && hover != null) {
            int hoverColor = coupleBlocked ? BLOCKED_OUTLINE_COLOR : 0x1D9CCF;
            drawCartOutline(outliner, OUTLINER_KEY_HOVER, hover, pt, hoverColor);
            // Particles need a link that would be accepted, both bearing centres, and a
            // ClientLevel to spawn into.
            if (!coupleBlocked && selectedBearing != null && hoverBearing != null && mc.level instanceof ClientLevel cl) {
                CoasterCartLinkPreviewParticles.spawnSpan(cl, selectedBearing, hoverBearing);
            }
        } else {
            // Without a separate hovered cart the hover outline from an earlier tick is removed.
            CoasterCartOutlineRenderer.clear(outliner, OUTLINER_KEY_HOVER);
        }

        // The action bar appears only while pointing at a partner cart; otherwise a message left
        // from an earlier tick is blanked.
        if (!linkToHover) {
            endLinkActionBarIfShowing(mc.player);
            return;
        }
        Component actionBar;
        String actionKey;
        // The couple reason is shown first, then the spacing reason, then the accepted distance.
        if (coupleLinkRejectKey != null) {
            actionBar = CoasterTrackPlacement.placementErrorMessage(coupleLinkRejectKey);
            actionKey = coupleLinkRejectKey;
        } else if (linkDistanceRejected) {
            actionBar = CoasterCartLinkPlacement.linkDistanceRejectActionBarComponent(linkDistForGate);
            // The key separates the two spacing failures so switching from too close to too far
            // resends the message.
            actionKey = CoasterCartLinkPlacement.isLinkDistanceTooClose(linkDistForGate) ? "too_close" : "too_far";
        } else {
            actionBar = CoasterCartLinkPlacement.linkDistanceActionBarComponent(linkDist);
            // The key carries the distance rounded to two places with a fixed locale, so the bar
            // is resent only when the shown figure changes; 3.141 and 3.144 both give "ok:3.14".
            actionKey = "ok:" + String.format(Locale.ROOT, "%.2f", linkDist);
        }
        setLinkActionBar(mc.player, actionBar, actionKey);
    }

    /**
     * Plays the Create deny sound when the second chain click would be rejected for spacing or couple mismatch.
     */
    public static void playDenyIfCoupleBlocked(ItemStack chain, SubLevel clicked) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || clicked == null) {
            return;
        }
        UUID selectedId = CoasterCartLinkSelection.readLinkTarget(chain);
        if (selectedId == null || selectedId.equals(clicked.getUniqueId())) {
            return;
        }
        SubLevel selected = CoasterCartResolve.findCartById(mc.level, selectedId);
        if (selected == null || selected.isRemoved()) {
            return;
        }
        // Passes null in place of a partial tick, unlike the per-tick outline check.
        double linkDistForGate = CoasterCartLinkPlacement.bearingCenterDistance(selected, clicked, null);
        // These are the same refusal conditions that colour the outlines, so the deny sound
        // matches a red outline.
        if (Double.isNaN(linkDistForGate)
                || CoasterCartLinkPlacement.rejectsLinkDistance(linkDistForGate)
                || CoasterCartTrainLinkConstraint.coupleRejectLangKey(selected, clicked) != null) {
            BezierHandleClientSounds.playCreateDeny();
        }
    }

    private static void setLinkActionBar(LocalPlayer player, Component message, String actionKey) {
        // Sends when nothing from this class is showing or the key differs; an identical key
        // leaves the existing text alone.
        if (!linkActionBarShowing || !actionKey.equals(linkActionBarKey)) {
            player.displayClientMessage(message, true);
            linkActionBarKey = actionKey;
            linkActionBarShowing = true;
        }
    }

    private static void endLinkActionBarIfShowing(@Nullable LocalPlayer player) {
        if (player == null || !linkActionBarShowing) {
            return;
        }
        // An empty message overwrites the link text in the action bar, and the cleared key lets
        // the next message be sent straight away.
        player.displayClientMessage(Component.empty(), true);
        linkActionBarShowing = false;
        linkActionBarKey = "";
    }

    private static void drawCartOutline(Outliner outliner, String key, SubLevel cart, float pt, int lineColor) {
        Pose3d pose = new Pose3d();
        // The pose is interpolated between the last and current logical poses into a fresh Pose3d,
        // leaving the cart's own poses untouched.
        cart.lastPose().lerp(cart.logicalPose(), pt, pose);
        Vec3 anchor = CoasterCartMidTrackPlacement.plotOriginFromPlacedCart(cart, pose);
        // When no plot origin can be found the old outline under this key is removed rather than
        // left in place.
        if (anchor == null) {
            CoasterCartOutlineRenderer.clear(outliner, key);
            return;
        }
        CoasterCartOutlineRenderer.showRotatedUnitCubeOutline(outliner, key, anchor, pose.orientation(), lineColor);
    }

    private static void clear(Outliner outliner) {
        CoasterCartOutlineRenderer.clear(outliner, OUTLINER_KEY_SELECTED);
        CoasterCartOutlineRenderer.clear(outliner, OUTLINER_KEY_HOVER);
    }
}
