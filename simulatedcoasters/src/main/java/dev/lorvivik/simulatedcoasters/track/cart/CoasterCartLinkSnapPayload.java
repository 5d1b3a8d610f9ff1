/*
 * Keeps, on the server, a per-player flag for whether link snapping is suppressed. Each payload
 * carries one boolean, and its handler adds or removes the sender's UUID in a shared static set.
 * Package code reads that set through isSuppress, and a player's flag stays as last sent until
 * they send the opposite value.
 */
package dev.lorvivik.simulatedcoasters.track.cart;

import dev.lorvivik.simulatedcoasters.SimulatedCoasters;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client to server: the player started or stopped suppressing link snapping (Alt).
 */
public record CoasterCartLinkSnapPayload(boolean suppress) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<CoasterCartLinkSnapPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath(SimulatedCoasters.MODID, "cart_link_snap"));
    public static final StreamCodec<FriendlyByteBuf, CoasterCartLinkSnapPayload> STREAM_CODEC =
            StreamCodec.composite(ByteBufCodecs.BOOL, CoasterCartLinkSnapPayload::suppress, CoasterCartLinkSnapPayload::new);
    /**
     * Static and shared across all levels. Only handle changes it, so a UUID is present from a
     * true payload until that player's next false one.
     */
    private static final Set<UUID> SUPPRESSING = new HashSet<>();

    @Override
    public CustomPacketPayload.Type<CoasterCartLinkSnapPayload> type() {
        return TYPE;
    }

    static boolean isSuppress(UUID player) {
        return SUPPRESSING.contains(player);
    }

    public static void handle(CoasterCartLinkSnapPayload payload, IPayloadContext context) {
        // The change is queued for the main game thread instead of running on the network thread,
        // so this unsynchronised HashSet is only written on the thread where game logic reads it.
        context.enqueueWork(() -> {
            if (payload.suppress()) {
                SUPPRESSING.add(context.player().getUUID());
            } else {
                SUPPRESSING.remove(context.player().getUUID());
            }
        });
    }
}
