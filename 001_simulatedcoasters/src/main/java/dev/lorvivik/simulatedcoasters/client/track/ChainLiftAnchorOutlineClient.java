package dev.lorvivik.simulatedcoasters.client.track;

import dev.lorvivik.simulatedcoasters.PickInteractionGates;
import dev.lorvivik.simulatedcoasters.track.CoasterTrackToolPayload;
import dev.lorvivik.simulatedcoasters.track.anchor.CoasterAnchorpointBlockEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * Outlines the anchors and spans a chain-lift tool, a chain, would act on; the use key turns the chain lift of the
 * aimed span on or off, or of every span of the aimed anchor.
 */
@OnlyIn(Dist.CLIENT)
public final class ChainLiftAnchorOutlineClient {
    private static final String OUTLINE_KEY = "coaster_chain_lift";
    private static final int OUTLINE_COLOR = 0xE8A33D;

    private ChainLiftAnchorOutlineClient() {
    }

    public static void clientTick(Minecraft mc) {
        boolean chain = mc.player != null
            && (mc.player.getMainHandItem().is(Items.CHAIN) || mc.player.getOffhandItem().is(Items.CHAIN));
        CoasterWrenchCurveAnchorOutlineClient.outlineAnchors(OUTLINE_KEY, chain ? target(mc) : null, OUTLINE_COLOR);
    }

    public static void clearOnLevelUnload() {
        CoasterWrenchCurveAnchorOutlineClient.outlineAnchors(OUTLINE_KEY, null, OUTLINE_COLOR);
    }

    public static void onUseItemKey(InputEvent.InteractionKeyMappingTriggered event) {
        Minecraft mc = Minecraft.getInstance();
        AnchorPeerCurveMineTarget target = mc.player.getItemInHand(event.getHand()).is(Items.CHAIN) ? target(mc) : null;
        if (event.isUseItem() && target != null) {
            PacketDistributor.sendToServer(new CoasterTrackToolPayload(CoasterTrackToolPayload.Action.CHAIN_LIFT,
                target.mined(), target.peer(), 0));
            event.setCanceled(true);
        }
    }

    /** The anchorpoint under the crosshair when it has a leg (peer ZERO, no curve: all its legs), else the span. */
    @Nullable
    private static AnchorPeerCurveMineTarget target(Minecraft mc) {
        if (mc.hitResult instanceof BlockHitResult hit && hit.getType() == HitResult.Type.BLOCK
            && mc.level.getBlockEntity(hit.getBlockPos()) instanceof CoasterAnchorpointBlockEntity be
            && be.legCount() > 0) {
            return new AnchorPeerCurveMineTarget(hit.getBlockPos(), BlockPos.ZERO, null);
        }
        return PickInteractionGates.hoveredCurve();
    }
}
