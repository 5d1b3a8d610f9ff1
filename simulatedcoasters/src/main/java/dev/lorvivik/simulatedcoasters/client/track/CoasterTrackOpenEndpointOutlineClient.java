/*
 * Picks, among the ends of the client path graph's edges, the one-leg anchor within block reach
 * that lies closest to the view ray. On the use key, it sends the server an open-endpoint request
 * joining that anchor to the first selection stored on the held track item.
 * resolveClosestOpenAnchor reads the graph from CoasterPathGraphManagerClient, which yields no
 * edges unless it is bound to the current level. onUseItemKey calls it only when a track item with
 * a first selection is held and the crosshair is not on a block, and cancels the vanilla use once
 * the payload is sent.
 */
package dev.lorvivik.simulatedcoasters.client.track;

import dev.lorvivik.simulatedcoasters.client.track.graph.CoasterPathGraphManagerClient;
import dev.lorvivik.simulatedcoasters.track.CoasterTrackItem;
import dev.lorvivik.simulatedcoasters.track.CoasterTrackPlacement;
import dev.lorvivik.simulatedcoasters.track.CoasterTrackToolPayload;
import dev.lorvivik.simulatedcoasters.track.anchor.CoasterAnchorpointBlockEntity;
import dev.lorvivik.simulatedcoasters.track.graph.CoasterPathEdge;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * Finds the track end (an anchor with one leg) in reach nearest the view ray. While a first anchor is pending, the
 * placement preview outlines it and the use key, with no block aimed at, connects to it.
 */
@OnlyIn(Dist.CLIENT)
public final class CoasterTrackOpenEndpointOutlineClient {

    private CoasterTrackOpenEndpointOutlineClient() {
    }

    /**
     * Returns null without a client level, or when no endpoint passes every test.
     */
    @Nullable
    public static BlockPos resolveClosestOpenAnchor(Minecraft mc) {
        if (!(mc.level instanceof ClientLevel level)) {
            return null;
        }
        Vec3 eye = mc.player.getEyePosition();
        double reach = mc.player.getAttributeValue(Attributes.BLOCK_INTERACTION_RANGE);
        ItemStack main = mc.player.getMainHandItem();
        // Reads the selection from the main hand if it holds a track item, else from the off hand;
        // that anchor is skipped below so it is never offered as its own partner.
        BlockPos first = CoasterTrackPlacement.readAnchorFirstSelection(
            main.getItem() instanceof CoasterTrackItem ? main : mc.player.getOffhandItem());
        BlockPos best = null;
        double bestOffRaySq = Double.MAX_VALUE;
        for (CoasterPathEdge edge : CoasterPathGraphManagerClient.get(level).edges()) {
            // Both ends of every edge are tried, so an anchor shared by several edges is simply
            // tested again with the same result.
            for (BlockPos pos : new BlockPos[] {edge.from(), edge.to()}) {
                Vec3 to = Vec3.atCenterOf(pos).subtract(eye);
                // along is the distance of the anchor centre along the view direction, and
                // offRaySq is the squared distance off the ray by Pythagoras: to = (3, 4, 0)
                // looking along (1, 0, 0) gives along 3 and offRaySq 25 - 9 = 16.
                double along = to.dot(mc.player.getViewVector(1f));
                double offRaySq = to.lengthSqr() - along * along;
                // along > 0 drops anchors behind the eye, reach is measured to the block centre,
                // and legCount 1 marks an open track end.
                if (along > 0 && to.length() <= reach && offRaySq < bestOffRaySq && !pos.equals(first)
                    && level.getBlockEntity(pos) instanceof CoasterAnchorpointBlockEntity anchor
                    && anchor.legCount() == 1) {
                    bestOffRaySq = offRaySq;
                    best = pos;
                }
            }
        }
        return best;
    }

    public static void onUseItemKey(InputEvent.InteractionKeyMappingTriggered event) {
        Minecraft mc = Minecraft.getInstance();
        ItemStack stack = mc.player.getItemInHand(event.getHand());
        // The selection comes from the hand that fired the key, unlike resolveClosestOpenAnchor,
        // which prefers the main hand.
        BlockPos first = CoasterTrackPlacement.readAnchorFirstSelection(stack);
        // A block hit goes through the track item's own use.
        BlockPos open = stack.getItem() instanceof CoasterTrackItem && first != null
            && !(mc.hitResult != null && mc.hitResult.getType() == HitResult.Type.BLOCK)
            ? resolveClosestOpenAnchor(mc) : null;
        // Only the use key sends the request; cancelling keeps the vanilla use from running as
        // well.
        if (event.isUseItem() && open != null) {
            PacketDistributor.sendToServer(new CoasterTrackToolPayload(CoasterTrackToolPayload.Action.OPEN_ENDPOINT,
                open, first, 0));
            event.setCanceled(true);
        }
    }
}
