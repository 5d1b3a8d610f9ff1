package dev.lorvivik.simulatedcoasters.client.track;

import dev.lorvivik.simulatedcoasters.PickInteractionGates;
import dev.lorvivik.simulatedcoasters.track.CoasterTrackToolPayload;
import dev.lorvivik.simulatedcoasters.track.anchor.CoasterAnchorpointBlockEntity;

import net.createmod.catnip.outliner.Outliner;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * Outlines the anchors and spans a chain-lift tool, a chain, would act on; the use key turns the
 * chain lift of the aimed span on or off, or of every span of the aimed anchor.
 */
@OnlyIn(Dist.CLIENT)
public final class ChainLiftAnchorOutlineClient {
    private static final String OUTLINE_KEY = "coaster_chain_lift";
    /** The chain-lift drive colour. */
    private static final int OUTLINE_COLOR = 0xE8A33D;
    private static int curveLineCount;

    private ChainLiftAnchorOutlineClient() {
    }

    public static void clientTick(Minecraft mc) {
        BlockPos anchor = null;
        AnchorPeerCurveMineTarget span = null;
        if (mc.player != null && (mc.player.getMainHandItem().is(Items.CHAIN) || mc.player.getOffhandItem().is(Items.CHAIN))) {
            anchor = aimedAnchor(mc);
            span = anchor == null ? PickInteractionGates.hoveredCurve() : null;
        }
        if (anchor != null) {
            Outliner.getInstance().showAABB(OUTLINE_KEY, new AABB(anchor)).colored(OUTLINE_COLOR).lineWidth(1 / 16f);
        } else {
            Outliner.getInstance().remove(OUTLINE_KEY);
        }
        curveLineCount = CoasterWrenchCurveAnchorOutlineClient.outlineCurve(OUTLINE_KEY, span, OUTLINE_COLOR,
            curveLineCount);
    }

    public static void clearOnLevelUnload() {
        Outliner.getInstance().remove(OUTLINE_KEY);
        curveLineCount = CoasterWrenchCurveAnchorOutlineClient.outlineCurve(OUTLINE_KEY, null, OUTLINE_COLOR,
            curveLineCount);
    }

    public static void onUseItemKey(InputEvent.InteractionKeyMappingTriggered event) {
        Minecraft mc = Minecraft.getInstance();
        if (!event.isUseItem() || mc.player == null || !mc.player.getItemInHand(event.getHand()).is(Items.CHAIN)) {
            return;
        }
        BlockPos anchor = aimedAnchor(mc);
        AnchorPeerCurveMineTarget span = PickInteractionGates.hoveredCurve();
        if (anchor != null) {
            PacketDistributor.sendToServer(new CoasterTrackToolPayload(CoasterTrackToolPayload.Action.CHAIN_LIFT,
                anchor, BlockPos.ZERO));
        } else if (span != null) {
            PacketDistributor.sendToServer(new CoasterTrackToolPayload(CoasterTrackToolPayload.Action.CHAIN_LIFT,
                span.mined(), span.peer()));
        } else {
            return;
        }
        event.setCanceled(true);
    }

    /** The anchorpoint under the crosshair, when it has a leg to lift. */
    @Nullable
    private static BlockPos aimedAnchor(Minecraft mc) {
        return mc.hitResult instanceof BlockHitResult hit && hit.getType() == HitResult.Type.BLOCK
            && mc.level.getBlockEntity(hit.getBlockPos()) instanceof CoasterAnchorpointBlockEntity be
            && be.legCount() > 0 ? hit.getBlockPos() : null;
    }
}
