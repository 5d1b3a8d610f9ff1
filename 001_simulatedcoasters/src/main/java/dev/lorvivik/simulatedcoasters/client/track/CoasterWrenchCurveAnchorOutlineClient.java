package dev.lorvivik.simulatedcoasters.client.track;

import com.simibubi.create.AllItems;

import dev.lorvivik.simulatedcoasters.PickInteractionGates;
import dev.lorvivik.simulatedcoasters.track.CoasterTrackGauge;
import dev.lorvivik.simulatedcoasters.track.CoasterTrackPlacement;

import net.createmod.catnip.outliner.Outliner;
import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.AABB;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.client.event.InputEvent;

import org.jetbrains.annotations.Nullable;

/**
 * While a wrench aims at a coaster curve, outlines the curve and the anchors it hangs from; the use
 * key enters handle edit for the nearer anchor.
 */
@OnlyIn(Dist.CLIENT)
public final class CoasterWrenchCurveAnchorOutlineClient {
    private static final String OUTLINE_KEY = "coaster_wrench_curve";
    private static int curveLineCount;

    private CoasterWrenchCurveAnchorOutlineClient() {
    }

    public static void clientTick(Minecraft mc) {
        boolean wrench = mc.player != null
            && (AllItems.WRENCH.isIn(mc.player.getMainHandItem()) || AllItems.WRENCH.isIn(mc.player.getOffhandItem()));
        curveLineCount = outlineCurve(OUTLINE_KEY, wrench ? PickInteractionGates.hoveredCurve() : null,
            CoasterTrackPlacement.ANCHOR_SELECTION_OUTLINE_COLOR, curveLineCount);
    }

    /**
     * Outlines the target's curve and both anchors under key, or removes them when there is no
     * target. Returns the curve's line count, to pass back on the next call.
     */
    static int outlineCurve(String key, @Nullable AnchorPeerCurveMineTarget target, int color, int lineCount) {
        Outliner outliner = Outliner.getInstance();
        if (target == null || !AnchorPeerCurveOutlineSupport.hasSaneOutlineBounds(target.curve())) {
            outliner.remove(key + "_mined");
            outliner.remove(key + "_peer");
            CoasterTrackPlacement.clearCoasterCurveOutlinePreview(key, lineCount);
            return 0;
        }
        outliner.showAABB(key + "_mined", new AABB(target.mined())).colored(color).lineWidth(1 / 16f);
        outliner.showAABB(key + "_peer", new AABB(target.peer())).colored(color).lineWidth(1 / 16f);
        return CoasterTrackPlacement.drawCoasterCurveOutlinePreview(target.curve(), key, color,
            CoasterTrackGauge.coasterPreviewSpineVerticalBumpBlocks(), lineCount);
    }

    public static void onUseItemKey(InputEvent.InteractionKeyMappingTriggered event) {
        Minecraft mc = Minecraft.getInstance();
        AnchorPeerCurveMineTarget target = PickInteractionGates.hoveredCurve();
        if (event.isUseItem() && mc.player != null && target != null
            && AllItems.WRENCH.isIn(mc.player.getItemInHand(event.getHand()))
            && BezierHandleEditMode.tryActivateFromInteract(mc.level, mc.player, target.mined())) {
            event.setCanceled(true);
        }
    }
}
