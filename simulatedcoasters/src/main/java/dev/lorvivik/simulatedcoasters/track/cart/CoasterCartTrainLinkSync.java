/*
 * Sends every current link of one cart from server to client. write and read define the wire
 * format, and handle passes the decoded list to CoasterCartTrainLinkClientState, filed under the
 * receiving player's dimension.
 */
package dev.lorvivik.simulatedcoasters.track.cart;

import dev.lorvivik.simulatedcoasters.SimulatedCoasters;
import dev.lorvivik.simulatedcoasters.client.cart.CoasterCartTrainLinkClientState;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server to client: all links of one cart, sent whenever one of them changes.
 */
public record CoasterCartTrainLinkSync(UUID cartId, List<LinkEntry> links) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<CoasterCartTrainLinkSync> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath(SimulatedCoasters.MODID, "cart_links"));
    public static final StreamCodec<FriendlyByteBuf, CoasterCartTrainLinkSync> STREAM_CODEC =
            StreamCodec.ofMember(CoasterCartTrainLinkSync::write, CoasterCartTrainLinkSync::read);

    /** One coupling of a cart: the partner cart and the distance between the two bearing centres, in blocks. */
    public record LinkEntry(UUID partnerId, double centerDistance) {
    }

    @Override
    public CustomPacketPayload.Type<CoasterCartTrainLinkSync> type() {
        return TYPE;
    }

    /**
     * Wire format: the cart UUID, a var-int link count, then for each link the partner UUID and
     * the distance as a double. read must consume the fields in exactly this order. A cart with no
     * links writes only its UUID and a count of 0.
     */
    private void write(FriendlyByteBuf buf) {
        buf.writeUUID(cartId);
        buf.writeVarInt(links.size());
        links.forEach(link -> buf.writeUUID(link.partnerId()).writeDouble(link.centerDistance()));
    }

    /**
     * Counts down from the var-int count, so a count of 0 gives an empty list, and a count of 2
     * reads two UUID-and-double pairs in the order they were sent.
     */
    private static CoasterCartTrainLinkSync read(FriendlyByteBuf buf) {
        UUID cartId = buf.readUUID();
        List<LinkEntry> links = new ArrayList<>();
        for (int n = buf.readVarInt(); n > 0; n--) {
            links.add(new LinkEntry(buf.readUUID(), buf.readDouble()));
        }
        return new CoasterCartTrainLinkSync(cartId, links);
    }

    /**
     * Queued onto the client's main thread. The dimension comes from the local player when the
     * work runs, so the links are stored under the level that player is in at that moment.
     */
    public static void handle(CoasterCartTrainLinkSync payload, IPayloadContext context) {
        context.enqueueWork(() -> CoasterCartTrainLinkClientState.applySync(
                context.player().level().dimension(), payload.cartId(), payload.links()));
    }
}
