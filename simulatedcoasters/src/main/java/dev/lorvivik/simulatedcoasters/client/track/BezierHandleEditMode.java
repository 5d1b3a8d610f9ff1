package dev.lorvivik.simulatedcoasters.client.track;

import com.simibubi.create.AllItems;
import com.simibubi.create.AllSoundEvents;

import dev.lorvivik.simulatedcoasters.client.cart.CoasterCartEditMode;
import dev.lorvivik.simulatedcoasters.track.anchor.CoasterAnchorpointBlockEntity;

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

import org.jetbrains.annotations.Nullable;

/**
 * Client-side Bezier handle edit mode: a wrench click on a coaster anchorpoint selects it for
 * handle editing; a second click on the same anchor leaves the mode.
 */
@OnlyIn(Dist.CLIENT)
public final class BezierHandleEditMode {
    /** At most one anchor is edited at a time; null means edit mode is off. */
    @Nullable
    private static BlockPos activeAnchor;

    private BezierHandleEditMode() {
    }

    public static void clear() {
        activeAnchor = null;
    }

    @Nullable
    public static BlockPos getActiveAnchor() {
        return activeAnchor;
    }

    /** Returns true when the click is consumed. */
    public static boolean tryActivateFromInteract(Level level, Player player, BlockPos clickedPos) {
        if (!level.isClientSide()) {
            return false;
        }
        if (!isHoldingWrench(player)) {
            return false;
        }
        // Clicks reported for any player other than the local one are ignored.
        if (Minecraft.getInstance().player != player) {
            return false;
        }
        if (!(level.getBlockEntity(clickedPos) instanceof CoasterAnchorpointBlockEntity)) {
            return false;
        }
        if (!isWithinReach(player, level, clickedPos)) {
            return false;
        }
        if (clickedPos.equals(activeAnchor)) {
            clear();
        } else {
            // Cart edit is cleared so only one wrench edit mode is active at a time.
            CoasterCartEditMode.clear();
            activeAnchor = clickedPos.immutable();
        }
        playClickFeedback(player);
        return true;
    }

    /**
     * Edit mode ends on the first tick with an open screen, no wrench in either hand, the anchor
     * gone, or the anchor out of reach.
     */
    public static void clientTick(Minecraft mc) {
        if (activeAnchor == null) {
            return;
        }
        if (mc.player == null || mc.level == null || mc.screen != null || !isHoldingWrench(mc.player)) {
            clear();
            return;
        }
        if (!(mc.level.getBlockEntity(activeAnchor) instanceof CoasterAnchorpointBlockEntity)
            || !isWithinReach(mc.player, mc.level, activeAnchor)) {
            clear();
        }
    }

    private static boolean isHoldingWrench(Player player) {
        return AllItems.WRENCH.isIn(player.getMainHandItem()) || AllItems.WRENCH.isIn(player.getOffhandItem());
    }

    /**
     * Reach is measured from the interpolated eye to the anchor's rendered centre, so anchors on a
     * moving sub-level are measured where they are seen.
     */
    private static boolean isWithinReach(Player player, Level level, BlockPos anchor) {
        float pt = AnimationTickHolder.getPartialTicks(level);
        Vec3 eye = player.getEyePosition(pt);
        Vec3 center = CoasterAnchorClientSpace.toRenderWorld(level, anchor, Vec3.atCenterOf(anchor), pt);
        double reach = player.getAttributeValue(Attributes.BLOCK_INTERACTION_RANGE);
        return eye.distanceToSqr(center) <= reach * reach;
    }

    private static void playClickFeedback(Player player) {
        InteractionHand hand = AllItems.WRENCH.isIn(player.getMainHandItem())
            ? InteractionHand.MAIN_HAND
            : InteractionHand.OFF_HAND;
        player.swing(hand);
        float pitch = 1f + player.level().random.nextFloat() * 0.08f;
        BezierHandleClientSounds.playCreateUi(AllSoundEvents.WRENCH_ROTATE.getMainEvent(), 0.9f, pitch);
    }
}
