package dev.lorvivik.simulatedcoasters.client.track;

import com.simibubi.create.AllItems;

import dev.lorvivik.simulatedcoasters.PickInteractionGates;
import dev.lorvivik.simulatedcoasters.track.CoasterTrackPlacement;

import net.createmod.catnip.outliner.Outliner;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.client.event.InputEvent;

import org.jetbrains.annotations.Nullable;

/**
 * While a wrench aims at a coaster curve, outlines the anchors it hangs from; the use key enters handle edit for the
 * nearer one.
 */
@OnlyIn(Dist.CLIENT)
public final class CoasterWrenchCurveAnchorOutlineClient {

    private CoasterWrenchCurveAnchorOutlineClient() {
    }

    public static void clientTick(Minecraft mc) {
        boolean wrench = mc.player != null
            && (AllItems.WRENCH.isIn(mc.player.getMainHandItem()) || AllItems.WRENCH.isIn(mc.player.getOffhandItem()));
        outlineAnchors("coaster_wrench_curve", wrench ? PickInteractionGates.hoveredCurve() : null);
    }

    /** Outlines the target's anchors, or removes them; a curve too big for an outline gets none. */
    static void outlineAnchors(String key, @Nullable AnchorPeerCurveMineTarget target) {
        boolean show = target != null && AnchorPeerCurveOutlineSupport.hasSaneOutlineBounds(target.curve());
        outline(key + "_mined", show ? target.mined() : null);
        outline(key + "_peer", show ? target.peer() : null);
    }

    private static void outline(String key, @Nullable BlockPos anchor) {
        if (anchor == null) {
            Outliner.getInstance().remove(key);
        } else {
            Outliner.getInstance().showAABB(key, new AABB(anchor))
                .colored(CoasterTrackPlacement.ANCHOR_SELECTION_OUTLINE_COLOR).lineWidth(1 / 16f);
        }
    }

    public static void onUseItemKey(InputEvent.InteractionKeyMappingTriggered event) {
        Minecraft mc = Minecraft.getInstance();
        AnchorPeerCurveMineTarget target = PickInteractionGates.hoveredCurve();
        // A hovered Bezier handle keeps the use key for its drag.
        if (event.isUseItem() && target != null && AllItems.WRENCH.isIn(mc.player.getItemInHand(event.getHand()))
            && !BezierHandleDragManager.shouldSuppressVanillaUse(mc)
            && BezierHandleEditMode.tryActivateFromInteract(mc.level, mc.player, target.mined())) {
            event.setCanceled(true);
        }
    }
}
