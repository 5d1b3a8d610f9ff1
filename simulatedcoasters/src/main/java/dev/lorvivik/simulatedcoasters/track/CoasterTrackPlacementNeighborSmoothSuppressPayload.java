/*
 * Stores one boolean from the client under the sending player's UUID in
 * CoasterTrackPlacementNeighborSmoothSuppress, where isSuppress reads it back. The handler does
 * not write the set from the network thread; it queues the update on the main thread through
 * enqueueWork.
 */
package dev.lorvivik.simulatedcoasters.track;

import dev.lorvivik.simulatedcoasters.SimulatedCoasters;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Client to server: the player started or stopped holding the key that keeps neighbour legs fixed. */
public record CoasterTrackPlacementNeighborSmoothSuppressPayload(boolean suppress) implements CustomPacketPayload {
    public static final Type<CoasterTrackPlacementNeighborSmoothSuppressPayload> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath(SimulatedCoasters.MODID, "coaster_track_neighbor_smooth_suppress"));
    /**
     * The wire form is a single boolean. On decode, composite reads that boolean and passes it to
     * the record constructor.
     */
    public static final StreamCodec<FriendlyByteBuf, CoasterTrackPlacementNeighborSmoothSuppressPayload> STREAM_CODEC =
        StreamCodec.composite(ByteBufCodecs.BOOL, CoasterTrackPlacementNeighborSmoothSuppressPayload::suppress,
            CoasterTrackPlacementNeighborSmoothSuppressPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(CoasterTrackPlacementNeighborSmoothSuppressPayload payload, IPayloadContext context) {
        // A true value adds the player's UUID to the set and a false value removes it, so
        // repeating either message changes nothing.
        context.enqueueWork(() ->
            CoasterTrackPlacementNeighborSmoothSuppress.setSuppress(context.player().getUUID(), payload.suppress()));
    }
}
