/*
 * Keeps the id of the one cart being edited in a single static field, which the HUD and outline
 * classes read through isActive and getActiveCartId. tryActivateFromInteract handles a client-side
 * click after checking the wrench, the cart, the local player and reach. The first click on a cart
 * selects it and drops any bezier handle edit, and later clicks on the same cart send a link
 * distance payload to the server. clientTick drops the selection as soon as the player, level,
 * wrench, cart or reach stop holding, or a screen opens.
 */
package dev.lorvivik.simulatedcoasters.client.cart;

import com.simibubi.create.AllItems;
import com.simibubi.create.AllSoundEvents;

import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.lorvivik.simulatedcoasters.client.track.BezierHandleClientSounds;
import dev.lorvivik.simulatedcoasters.client.track.BezierHandleEditMode;
import dev.lorvivik.simulatedcoasters.track.cart.CoasterCartLinkDistanceEditPayload;
import dev.lorvivik.simulatedcoasters.track.cart.CoasterCartLinkPlacement;
import dev.lorvivik.simulatedcoasters.track.cart.CoasterCartResolve;

import java.util.UUID;

import net.createmod.catnip.animation.AnimationTickHolder;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * Client-side cart edit mode: a wrench click on a cart selects it, further clicks adjust its links via the server
 * ({@link CoasterCartLinkDistanceEditPayload}).
 */
@OnlyIn(Dist.CLIENT)
public final class CoasterCartEditMode {
    /**
     * Null means edit mode is off; at most one cart is selected at a time.
     */
    @Nullable
    private static UUID activeCartId;

    private CoasterCartEditMode() {}

    public static boolean isActive() {
        return activeCartId != null;
    }

    @Nullable
    public static UUID getActiveCartId() {
        return activeCartId;
    }

    public static void clear() {
        activeCartId = null;
    }

    /**
     * First wrench click on a cart enables edit; later clicks on the same cart send a link distance edit to the
     * server, flagged with whether the player is sneaking.
     */
    public static boolean tryActivateFromInteract(final Level level, final Player player, final BlockPos clickedPos) {
        if (!level.isClientSide()) {
            return false;
        }
        if (!isHoldingWrench(player)) {
            return false;
        }
        final SubLevel cart = CoasterCartResolve.findCartSubLevelAt(level, clickedPos);
        if (cart == null || cart.isRemoved()) {
            return false;
        }
        final Minecraft mc = Minecraft.getInstance();
        // Only the local player's own clicks count; any other Player instance is ignored.
        if (mc.player != player) {
            return false;
        }
        if (!isWithinReach(player, level, cart)) {
            return false;
        }

        // A click on a different cart while one is active switches the selection instead of
        // sending an edit.
        if (activeCartId != null && activeCartId.equals(cart.getUniqueId())) {
            return tryAdjustLinksFromInteract(player, cart);
        }

        // Clears the bezier handle edit first so the two edit modes are never active together.
        BezierHandleEditMode.clear();
        activeCartId = cart.getUniqueId();
        playActivateFeedback(player);
        return true;
    }

    private static boolean tryAdjustLinksFromInteract(final Player player, final SubLevel cart) {
        // Sends the sneak state with the cart id; the server decides how the link distance
        // changes.
        PacketDistributor.sendToServer(new CoasterCartLinkDistanceEditPayload(cart.getUniqueId(), player.isShiftKeyDown()));
        playActivateFeedback(player);
        return true;
    }

    /**
     * Repeats the click-time checks every tick, so walking out of reach, putting the wrench away
     * or the cart being removed ends the edit.
     */
    public static void clientTick(final Minecraft mc) {
        if (activeCartId == null) {
            return;
        }
        if (mc.player == null || mc.level == null || mc.screen != null) {
            clear();
            return;
        }
        if (!isHoldingWrench(mc.player)) {
            clear();
            return;
        }
        final SubLevel cart = CoasterCartResolve.findCartById(mc.level, activeCartId);
        if (cart == null || cart.isRemoved()) {
            clear();
            return;
        }
        if (!isWithinReach(mc.player, mc.level, cart)) {
            clear();
        }
    }

    private static boolean isHoldingWrench(final Player player) {
        return AllItems.WRENCH.isIn(player.getMainHandItem()) || AllItems.WRENCH.isIn(player.getOffhandItem());
    }

    /**
     * Measures from the eye to the partner bearing center at the current partial tick, comparing
     * squared values to avoid a square root. With a reach of 4.5 the limit is 20.25, so a center
     * 4.4 blocks away (19.36) passes. A null center counts as out of reach.
     */
    private static boolean isWithinReach(final Player player, final Level level, final SubLevel cart) {
        final float pt = AnimationTickHolder.getPartialTicks(level);
        final Vec3 eye = player.getEyePosition(pt);
        final double reach = player.getAttributeValue(Attributes.BLOCK_INTERACTION_RANGE);
        final Vec3 center = CoasterCartLinkPlacement.partnerBearingCenterWorld(cart, pt);
        if (center == null) {
            return false;
        }
        return eye.distanceToSqr(center) <= reach * reach;
    }

    private static void playActivateFeedback(final Player player) {
        // Prefers the main hand when both hands hold a wrench.
        final var hand = AllItems.WRENCH.isIn(player.getMainHandItem())
                ? InteractionHand.MAIN_HAND
                : InteractionHand.OFF_HAND;
        player.swing(hand);
        // Pitch falls in [1, 1.08), so repeated clicks sound slightly different.
        final float pitch = 1f + player.level().random.nextFloat() * 0.08f;
        BezierHandleClientSounds.playCreateUi(
                AllSoundEvents.WRENCH_ROTATE.getMainEvent(),
                0.9f,
                pitch);
    }
}
