/*
 * Carries a cart-placement request from client to server: two anchor positions and a curve
 * parameter t. The handler passes them, on the main thread, to
 * CoasterCartMidTrackPlacement.placeOnTrack with the sender cast to ServerPlayer. That method
 * checks the stored curve and the held item itself.
 */
package dev.lorvivik.simulatedcoasters.track.cart;

import dev.lorvivik.simulatedcoasters.SimulatedCoasters;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client to server: a cart item used at t on the curve stored at anchor {@code from} towards {@code to}.
 */
public record CoasterCartPlacePayload(BlockPos from, BlockPos to, float t) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<CoasterCartPlacePayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath(SimulatedCoasters.MODID, "cart_place"));
    /**
     * t is sent as a double and read back as a float. Widening and then narrowing is exact, so
     * 0.3f arrives as the same float. The writer and reader must keep the same field order: from,
     * to, t.
     */
    public static final StreamCodec<FriendlyByteBuf, CoasterCartPlacePayload> STREAM_CODEC = StreamCodec.ofMember(
            (p, buf) -> buf.writeBlockPos(p.from).writeBlockPos(p.to).writeDouble(p.t),
            buf -> new CoasterCartPlacePayload(buf.readBlockPos(), buf.readBlockPos(), (float) buf.readDouble()));

    @Override
    public CustomPacketPayload.Type<CoasterCartPlacePayload> type() {
        return TYPE;
    }

    public static void handle(CoasterCartPlacePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> CoasterCartMidTrackPlacement.placeOnTrack(
                (ServerPlayer) context.player(), payload.from(), payload.to(), payload.t()));
    }
}
