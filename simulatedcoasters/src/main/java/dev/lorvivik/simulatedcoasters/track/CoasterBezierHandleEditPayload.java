/*
 * Turns a released tangent-handle drag from the client into a stored curve edit on the server. The
 * payload carries the two anchor positions and the new axis as three doubles. The handler rebuilds
 * the edit from the curve stored at the end anchor and validates it. If it passes, the edited
 * curve and every other leg at that anchor are rewritten inside one propagator batch update, so
 * the joint keeps opposite tangents.
 */
package dev.lorvivik.simulatedcoasters.track;

import com.simibubi.create.content.trains.track.BezierConnection;

import dev.lorvivik.simulatedcoasters.SimulatedCoasters;
import dev.lorvivik.simulatedcoasters.track.anchor.CoasterAnchorpointBlockEntity;
import dev.lorvivik.simulatedcoasters.track.graph.CoasterTrackPropagator;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client to server: a Bezier tangent handle drag was released. The curve between {@code end} and
 * {@code peer} gets {@code axis} as its tangent at {@code end}.
 */
public record CoasterBezierHandleEditPayload(BlockPos end, BlockPos peer, Vec3 axis) implements CustomPacketPayload {
    public static final Type<CoasterBezierHandleEditPayload> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath(SimulatedCoasters.MODID, "bezier_handle_edit"));
    public static final StreamCodec<FriendlyByteBuf, CoasterBezierHandleEditPayload> STREAM_CODEC =
        StreamCodec.ofMember(CoasterBezierHandleEditPayload::write, CoasterBezierHandleEditPayload::read);

    @Override
    public Type<CoasterBezierHandleEditPayload> type() {
        return TYPE;
    }

    /**
     * Field order must match read: end, peer, then axis x, y, z, each as a double.
     */
    private void write(FriendlyByteBuf buf) {
        buf.writeBlockPos(end);
        buf.writeBlockPos(peer);
        buf.writeDouble(axis.x);
        buf.writeDouble(axis.y);
        buf.writeDouble(axis.z);
    }

    /**
     * Reads in the same order write used; the three doubles become the axis.
     */
    private static CoasterBezierHandleEditPayload read(FriendlyByteBuf buf) {
        return new CoasterBezierHandleEditPayload(buf.readBlockPos(), buf.readBlockPos(),
            new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble()));
    }

    /** Server handler: the edit is rebuilt from the server's own curve and checked again; both anchors store it. */
    public static void handle(CoasterBezierHandleEditPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();
            ServerLevel level = player.serverLevel();
            // Since && binds tighter than ||, the edit is dropped when the player can reach
            // neither anchor. It is also dropped when end holds no anchor entity or that anchor
            // stores no curve to peer.
            if (!player.canInteractWithBlock(payload.end(), 1.0) && !player.canInteractWithBlock(payload.peer(), 1.0)
                || !(level.getBlockEntity(payload.end()) instanceof CoasterAnchorpointBlockEntity be)
                || be.getAnchorPeerCurvesView().get(payload.peer()) == null) {
                return;
            }
            BezierConnection stored = be.getAnchorPeerCurvesView().get(payload.peer());
            // Turns the stored curve's tangent at its first end, keeping its handle lengths; the
            // client axis is only used as this input.
            BezierConnection edited = CoasterBezierHandleEdit.withTangentAtFirstEnd(level, stored, payload.axis());
            // A failed check drops the edit silently, so nothing is written.
            if (CoasterTrackPlacement.validateEditedCoasterCurve(level, edited)) {
                CoasterTrackPropagator.runBatchUpdate(level, () -> {
                    be.putAnchorPeerCurve(level, payload.peer(), edited);
                    // The other leg at this anchor takes the opposite axis, so the joint stays smooth.
                    Map.copyOf(be.getAnchorPeerCurvesView()).forEach((peer, leg) -> {
                        if (!peer.equals(payload.peer())) {
                            be.putAnchorPeerCurve(level, peer, CoasterBezierHandleEdit.withTangentAtFirstEnd(
                                level, leg, edited.axes.getFirst().scale(-1)));
                        }
                    });
                });
            }
        });
    }
}
