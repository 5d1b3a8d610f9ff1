/*
 * Carries a tool action on one anchor leg from client to server, and the handler applies it on the
 * main thread. OPEN_ENDPOINT goes straight to CoasterTrackPlacement's second-anchor commit. Every
 * other action first needs the anchor's block entity to be an anchorpoint that already holds a
 * curve to peer, and the packet does nothing otherwise. Dye, undye and chain lift are handed to
 * that block entity. Mine removes the curve and may drop its track items.
 */
package dev.lorvivik.simulatedcoasters.track;

import dev.lorvivik.simulatedcoasters.SimulatedCoasters;
import dev.lorvivik.simulatedcoasters.track.anchor.CoasterAnchorpointBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.DyeColor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client to server: a tool used on the leg from anchor to peer; OPEN_ENDPOINT joins peer, the pending first anchor.
 */
public record CoasterTrackToolPayload(Action action, BlockPos anchor, BlockPos peer, int dyeColor)
    implements CustomPacketPayload {
    public static final Type<CoasterTrackToolPayload> TYPE =
        new Type<>(ResourceLocation.fromNamespaceAndPath(SimulatedCoasters.MODID, "coaster_track_tool"));
    public static final StreamCodec<FriendlyByteBuf, CoasterTrackToolPayload> STREAM_CODEC =
        StreamCodec.ofMember(CoasterTrackToolPayload::write, CoasterTrackToolPayload::read);

    /**
     * writeEnum sends the ordinal, so reordering these constants changes what a given byte means.
     */
    public enum Action { DYE, UNDYE, CHAIN_LIFT, MINE, OPEN_ENDPOINT }

    @Override
    public Type<CoasterTrackToolPayload> type() {
        return TYPE;
    }

    /**
     * The field order here must match read: action, anchor, peer, then the dye index as a varint.
     * The dye index is sent for every action but only DYE reads it.
     */
    private void write(FriendlyByteBuf buf) {
        buf.writeEnum(action);
        buf.writeBlockPos(anchor);
        buf.writeBlockPos(peer);
        buf.writeVarInt(dyeColor);
    }

    private static CoasterTrackToolPayload read(FriendlyByteBuf buf) {
        return new CoasterTrackToolPayload(buf.readEnum(Action.class), buf.readBlockPos(), buf.readBlockPos(),
            buf.readVarInt());
    }

    public static void handle(CoasterTrackToolPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) {
                payload.apply(player, player.serverLevel());
            }
        });
    }

    private void apply(ServerPlayer player, ServerLevel level) {
        if (action == Action.OPEN_ENDPOINT) {
            // Peer is passed before anchor because, for this action, peer is the pending first
            // anchor and anchor is the newly chosen end.
            CoasterTrackPlacement.commitSecondAnchorOnServer(player,
                player.getMainHandItem().getItem() instanceof CoasterTrackItem ? InteractionHand.MAIN_HAND
                    : InteractionHand.OFF_HAND, peer, anchor);
            return;
        }
        // A packet naming a leg the anchor does not have is ignored.
        if (!(level.getBlockEntity(anchor) instanceof CoasterAnchorpointBlockEntity be)
            || !be.getAnchorPeerCurvesView().containsKey(peer)) {
            return;
        }
        switch (action) {
            // dyeColor is an index into DyeColor.values().
            case DYE -> be.setCurveDye(level, peer, DyeColor.values()[dyeColor]);
            case UNDYE -> be.setCurveDye(level, peer, null);
            case CHAIN_LIFT -> be.toggleChainLift(level, peer);
            case MINE -> {
                be.removeAnchorPeerCurve(level, peer);
                // Creative players get nothing back.
                if (!player.getAbilities().instabuild) {
                    // The drop count comes from the two anchor centers, not from the removed
                    // curve, so running it after the removal still gives the full cost.
                    CoasterTrackCurveDrops.dropTrackItemsForAnchorPair(level, anchor, peer);
                }
            }
        }
    }
}
