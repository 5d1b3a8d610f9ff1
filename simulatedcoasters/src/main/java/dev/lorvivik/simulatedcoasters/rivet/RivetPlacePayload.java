/*
 * Carries a rivet placement as host block, face, exact hit point, free-position flag, y angle and
 * hand: the inputs from which RivetPlacement.resolve rebuilds the same placement on either side.
 * handle runs on the game thread. The server checks the held item, reach, support and overlap,
 * records the rivet, sends the same payload to every player in the dimension and uses up one item.
 * A client receiving it records the rivet and starts its animation.
 */
package dev.lorvivik.simulatedcoasters.rivet;

import dev.lorvivik.simulatedcoasters.SimulatedCoasters;
import dev.lorvivik.simulatedcoasters.client.rivet.RivetPlacementAnimationClient;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Client to server: place a rivet as the client resolved it; server to client: a rivet was placed. */
public record RivetPlacePayload(BlockPos host, Direction face, Vec3 hitLocation, boolean freePosition,
                                int yRotationDegrees, InteractionHand hand) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<RivetPlacePayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath(SimulatedCoasters.MODID, "rivet_place"));
    /**
     * write and read must keep the same field order: position, face, three doubles, flag, angle as
     * a VarInt, hand.
     */
    public static final StreamCodec<FriendlyByteBuf, RivetPlacePayload> STREAM_CODEC =
            StreamCodec.ofMember(RivetPlacePayload::write, RivetPlacePayload::read);

    /** Marks a placement the client refused; compared by identity and never sent. */
    public static final RivetPlacePayload INVALID =
            new RivetPlacePayload(BlockPos.ZERO, Direction.UP, Vec3.ZERO, false, 0, InteractionHand.MAIN_HAND);

    @Override
    public CustomPacketPayload.Type<RivetPlacePayload> type() {
        return TYPE;
    }

    private void write(FriendlyByteBuf buf) {
        buf.writeBlockPos(host);
        buf.writeEnum(face);
        buf.writeDouble(hitLocation.x);
        buf.writeDouble(hitLocation.y);
        buf.writeDouble(hitLocation.z);
        buf.writeBoolean(freePosition);
        buf.writeVarInt(yRotationDegrees);
        buf.writeEnum(hand);
    }

    private static RivetPlacePayload read(FriendlyByteBuf buf) {
        // Java evaluates constructor arguments left to right, so the reads happen in exactly the
        // order write used.
        return new RivetPlacePayload(buf.readBlockPos(), buf.readEnum(Direction.class),
                new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble()), buf.readBoolean(), buf.readVarInt(),
                buf.readEnum(InteractionHand.class));
    }

    /** The server checks and places the rivet, then passes the payload on to the clients, which keep it too. */
    public static void handle(RivetPlacePayload payload, IPayloadContext context) {
        // enqueueWork moves the body from the network thread onto the main thread, where level
        // state may be changed.
        context.enqueueWork(() -> {
            // Only on the server is the context player a ServerPlayer; on a client it is the local
            // player, whose level receives the broadcast rivet.
            if (context.player() instanceof ServerPlayer player) {
                place(player, payload);
            } else {
                RivetPlacement.Resolved placement = payload.placement();
                RivetPlacement.addPlaced(context.player().level(), placement);
                RivetPlacementAnimationClient.start(placement);
            }
        });
    }

    /**
     * Rebuilding from the hit fields gives angle 0, then the sent angle is wrapped into [0, 360),
     * so -90 becomes 270.
     */
    private RivetPlacement.Resolved placement() {
        return RivetPlacement.resolve(new BlockHitResult(hitLocation, face, host, false), freePosition)
                .withYRotation(yRotationDegrees);
    }

    private static void place(ServerPlayer player, RivetPlacePayload payload) {
        ItemStack stack = player.getItemInHand(payload.hand());
        // Stops if that hand no longer holds a rivet, for example after the slot changed while the
        // packet was in flight.
        if (!stack.is(SimulatedCoasters.RIVET.get())) return;
        // The client is not trusted with reach or support, the same checks as for block use.
        if (!player.canInteractWithBlock(payload.host(), 1.0)) return;
        RivetPlacement.Resolved placement = payload.placement();
        // Support is judged against the server's own block shapes, not the client's.
        if (!RivetPlacement.isValidPlacement(player.serverLevel(), placement)) return;
        // Nor with overlap: the rule by which the preview hides itself.
        if (RivetPlacement.crosshairTargetsExistingRivet(player.serverLevel(), new BlockHitResult(payload.hitLocation(),
                payload.face(), payload.host(), false), payload.freePosition(), payload.yRotationDegrees(),
                player.getViewVector(1f))) return;
        RivetPlacement.addPlaced(player.serverLevel(), placement);
        // Every player in that dimension gets the payload, the sender included.
        PacketDistributor.sendToPlayersInDimension(player.serverLevel(), payload);
        // Creative players keep the rivet.
        if (!player.getAbilities().instabuild) {
            // Shrinks only after all checks passed; any rejected placement returned earlier and
            // keeps the item.
            stack.shrink(1);
        }
    }
}
