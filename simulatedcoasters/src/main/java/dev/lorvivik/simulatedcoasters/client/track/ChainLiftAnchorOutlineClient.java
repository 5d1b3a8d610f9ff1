/*
 * Each client tick, while a chain is in either hand, outlines the anchors of the span a chain use
 * would target; on the use key it sends a chain-lift toggle for that span through the dye sender.
 * Both paths pick the span with the same target lookup, so the outline shows what the use acts on.
 */
package dev.lorvivik.simulatedcoasters.client.track;

import com.simibubi.create.content.trains.track.BezierConnection;

import dev.lorvivik.simulatedcoasters.PickInteractionGates;
import dev.lorvivik.simulatedcoasters.track.CoasterTrackToolPayload;
import dev.lorvivik.simulatedcoasters.track.anchor.CoasterAnchorpointBlockEntity;

import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.client.event.InputEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Outlines the anchors of the span a chain-lift tool, a chain, acts on; the use key turns its chain lift on or off.
 */
@OnlyIn(Dist.CLIENT)
public final class ChainLiftAnchorOutlineClient {
    /**
     * Same key on every call, so each tick's outline replaces this tool's previous one.
     */
    private static final String OUTLINE_KEY = "coaster_chain_lift";

    private ChainLiftAnchorOutlineClient() {
    }

    public static void clientTick(Minecraft mc) {
        boolean chain = mc.player != null
            && (mc.player.getMainHandItem().is(Items.CHAIN) || mc.player.getOffhandItem().is(Items.CHAIN));
        // Null is passed when no chain is held.
        CoasterWrenchCurveAnchorOutlineClient.outlineAnchors(OUTLINE_KEY, chain ? target(mc) : null);
    }

    public static void clearOnLevelUnload() {
        // Passes null under the same key, as a tick without a chain does.
        CoasterWrenchCurveAnchorOutlineClient.outlineAnchors(OUTLINE_KEY, null);
    }

    public static void onUseItemKey(InputEvent.InteractionKeyMappingTriggered event) {
        Minecraft mc = Minecraft.getInstance();
        // Checks only the hand the key event fired for, so a chain in the other hand does not act
        // here.
        if (mc.player.getItemInHand(event.getHand()).is(Items.CHAIN)) {
            CoasterCurveDyeApplyClient.send(event, target(mc), CoasterTrackToolPayload.Action.CHAIN_LIFT, 0);
        }
    }

    /** On an anchorpoint, its first span; else the aimed span. */
    @Nullable
    private static AnchorPeerCurveMineTarget target(Minecraft mc) {
        if (mc.hitResult instanceof BlockHitResult hit && hit.getType() == HitResult.Type.BLOCK
            && mc.level.getBlockEntity(hit.getBlockPos()) instanceof CoasterAnchorpointBlockEntity anchor) {
            // Returns on the first leg in the map's iteration order; an anchorpoint with no legs
            // yields null, and the aimed curve is then not consulted.
            for (Map.Entry<BlockPos, BezierConnection> leg : anchor.getAnchorPeerCurvesView().entrySet()) {
                return new AnchorPeerCurveMineTarget(hit.getBlockPos(), leg.getKey(), leg.getValue());
            }
            return null;
        }
        return PickInteractionGates.hoveredCurve();
    }
}
