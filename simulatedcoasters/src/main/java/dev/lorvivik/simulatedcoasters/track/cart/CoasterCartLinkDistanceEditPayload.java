package dev.lorvivik.simulatedcoasters.track.cart;

import com.simibubi.create.AllItems;

import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.lorvivik.simulatedcoasters.SimulatedCoasters;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client to server: a repeat wrench click on the cart in edit mode. A plain click extends the cart's link
 * spacing, a sneaking click shortens it.
 */
public record CoasterCartLinkDistanceEditPayload(UUID cartId, boolean sneaking) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<CoasterCartLinkDistanceEditPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath(SimulatedCoasters.MODID, "cart_link_distance_edit"));
    public static final StreamCodec<FriendlyByteBuf, CoasterCartLinkDistanceEditPayload> STREAM_CODEC =
            StreamCodec.composite(
                    UUIDUtil.STREAM_CODEC, CoasterCartLinkDistanceEditPayload::cartId,
                    ByteBufCodecs.BOOL, CoasterCartLinkDistanceEditPayload::sneaking,
                    CoasterCartLinkDistanceEditPayload::new);

    /** The client measured reach from its interpolated eye; the server allows this much more. */
    private static final double REACH_SLACK_BLOCKS = 1.0;

    @Override
    public CustomPacketPayload.Type<CoasterCartLinkDistanceEditPayload> type() {
        return TYPE;
    }

    /**
     * Repeats the client's checks before editing: a wrench in either hand and the cart's bearing within reach.
     */
    public static void handle(CoasterCartLinkDistanceEditPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) {
                return;
            }
            if (!AllItems.WRENCH.isIn(player.getMainHandItem()) && !AllItems.WRENCH.isIn(player.getOffhandItem())) {
                return;
            }
            SubLevel cart = CoasterCartResolve.findCartById(player.serverLevel(), payload.cartId());
            if (cart == null || cart.isRemoved()) {
                return;
            }
            // Partial tick 1 is the logical pose, the one the server simulates.
            Vec3 center = CoasterCartLinkPlacement.partnerBearingCenterWorld(cart, 1.0);
            double reach = player.getAttributeValue(Attributes.BLOCK_INTERACTION_RANGE) + REACH_SLACK_BLOCKS;
            if (center == null || player.getEyePosition().distanceToSqr(center) > reach * reach) {
                return;
            }
            CoasterCartTrainLinkConstraint.editLinkDistances(player.serverLevel(), cart, !payload.sneaking());
        });
    }
}
