package dev.lorvivik.simulatedcoasters.track;

import dev.lorvivik.simulatedcoasters.SimulatedCoasters;
import dev.lorvivik.simulatedcoasters.item.CoasterCartItem;
import dev.lorvivik.simulatedcoasters.track.cart.CoasterCartLinkSelection;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client to server: the player left this hotbar slot, so the stack there drops the same three
 * markers the client already cleared on its copy (pending track connection, cart link selection,
 * chain link target).
 */
public record ClearCoasterTrackHotbarSelectionPayload(int slot) implements CustomPacketPayload {
    public static final Type<ClearCoasterTrackHotbarSelectionPayload> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath(SimulatedCoasters.MODID, "clear_coaster_track_hotbar_selection"));
    public static final StreamCodec<FriendlyByteBuf, ClearCoasterTrackHotbarSelectionPayload> STREAM_CODEC =
        StreamCodec.composite(ByteBufCodecs.VAR_INT, ClearCoasterTrackHotbarSelectionPayload::slot,
            ClearCoasterTrackHotbarSelectionPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /** Server handler. The slot comes from the client, so anything outside the hotbar is ignored. */
    public static void handle(ClearCoasterTrackHotbarSelectionPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!Inventory.isHotbarSlot(payload.slot())) {
                return;
            }
            ItemStack stack = context.player().getInventory().getItem(payload.slot());
            if (CoasterTrackItem.hasPendingConnection(stack)) {
                CoasterTrackItem.clearPendingConnection(stack);
            }
            if (CoasterCartItem.hasLinkSelection(stack)) {
                CoasterCartItem.clearLinkSelection(stack);
            }
            if (stack.is(Items.CHAIN) && CoasterCartLinkSelection.hasLinkTarget(stack)) {
                CoasterCartLinkSelection.clearLinkTarget(stack);
            }
        });
    }
}
