package dev.lorvivik.simulatedcoasters.track;

import com.simibubi.create.content.trains.track.BezierConnection;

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
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client to server: what a coaster tool did to the leg between anchor and peer, as the client
 * picked it. For CHAIN_LIFT a peer of ZERO means every leg of the anchor; for OPEN_ENDPOINT anchor
 * is the open anchor and peer the pending first anchor, ZERO when there is none.
 */
public record CoasterTrackToolPayload(Action action, BlockPos anchor, BlockPos peer, int dyeColor)
    implements CustomPacketPayload {
    public static final Type<CoasterTrackToolPayload> TYPE =
        new Type<>(ResourceLocation.fromNamespaceAndPath(SimulatedCoasters.MODID, "coaster_track_tool"));
    public static final StreamCodec<FriendlyByteBuf, CoasterTrackToolPayload> STREAM_CODEC =
        StreamCodec.ofMember(CoasterTrackToolPayload::write, CoasterTrackToolPayload::read);

    public enum Action { DYE, UNDYE, CHAIN_LIFT, MINE, OPEN_ENDPOINT }

    public CoasterTrackToolPayload(Action action, BlockPos anchor, BlockPos peer) {
        this(action, anchor, peer, 0);
    }

    @Override
    public Type<CoasterTrackToolPayload> type() {
        return TYPE;
    }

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
                apply(player, payload);
            }
        });
    }

    private static void apply(ServerPlayer player, CoasterTrackToolPayload payload) {
        ServerLevel level = player.serverLevel();
        if (payload.action == Action.OPEN_ENDPOINT) {
            InteractionHand hand = player.getMainHandItem().getItem() instanceof CoasterTrackItem
                ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
            if (payload.peer.equals(BlockPos.ZERO)) {
                CoasterTrackPlacement.applyAnchorFirstSelection(level, player.getItemInHand(hand), payload.anchor,
                    player, hand);
            } else {
                CoasterTrackPlacement.commitSecondAnchorOnServer(player, hand, payload.peer, payload.anchor);
            }
            return;
        }
        if (!(level.getBlockEntity(payload.anchor) instanceof CoasterAnchorpointBlockEntity be)) {
            return;
        }
        if (payload.action == Action.CHAIN_LIFT && payload.peer.equals(BlockPos.ZERO)) {
            // On an anchor all its legs go on together, or off together when any has a lift.
            boolean on = be.getChainLiftPeersView().isEmpty();
            for (BlockPos peer : be.getAnchorPeerCurvesView().keySet().toArray(BlockPos[]::new)) {
                be.setChainLift(level, peer, on);
            }
            return;
        }
        BezierConnection curve = be.getAnchorPeerCurvesView().get(payload.peer);
        if (curve == null) {
            return;
        }
        switch (payload.action) {
            case DYE -> be.setCurveDye(level, payload.peer, DyeColor.byId(payload.dyeColor));
            case UNDYE -> be.setCurveDye(level, payload.peer, null);
            case CHAIN_LIFT -> be.setChainLift(level, payload.peer,
                !be.getChainLiftPeersView().contains(payload.peer));
            case MINE -> {
                be.removeAnchorPeerCurve(level, payload.peer);
                // Creative players get nothing back, as for any broken block.
                if (!player.getAbilities().instabuild) {
                    int count = CoasterTrackCurveDrops.trackItemCostForAnchorPair(level, payload.anchor, payload.peer);
                    Vec3 at = curve.starts.getFirst().lerp(curve.starts.getSecond(), 0.5);
                    level.addFreshEntity(new ItemEntity(level, at.x, at.y, at.z,
                        new ItemStack(SimulatedCoasters.COASTER_TRACK.get(), count)));
                }
            }
        }
    }
}
