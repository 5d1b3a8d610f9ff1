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
 * Client to server: the use key with a cart item aimed at coaster track. The curve is the one stored at anchor
 * {@code from} towards anchor {@code to}; t is the aimed point's curve parameter from {@code from}.
 */
public record CoasterCartPlacePayload(BlockPos from, BlockPos to, float t) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<CoasterCartPlacePayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath(SimulatedCoasters.MODID, "cart_place"));
    public static final StreamCodec<FriendlyByteBuf, CoasterCartPlacePayload> STREAM_CODEC =
            StreamCodec.ofMember(CoasterCartPlacePayload::write, CoasterCartPlacePayload::read);

    @Override
    public CustomPacketPayload.Type<CoasterCartPlacePayload> type() {
        return TYPE;
    }

    private void write(FriendlyByteBuf buf) {
        buf.writeBlockPos(from);
        buf.writeBlockPos(to);
        buf.writeDouble(t);
    }

    private static CoasterCartPlacePayload read(FriendlyByteBuf buf) {
        return new CoasterCartPlacePayload(buf.readBlockPos(), buf.readBlockPos(), (float) buf.readDouble());
    }

    /** The server checks the item, the curve and the reach again before placing. */
    public static void handle(CoasterCartPlacePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) {
                CoasterCartMidTrackPlacement.placeOnTrack(player, payload.from(), payload.to(), payload.t());
            }
        });
    }
}
