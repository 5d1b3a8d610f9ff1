package dev.lorvivik.simulatedcoasters.client.cart;

import com.simibubi.create.content.trains.track.BezierConnection;

import dev.lorvivik.simulatedcoasters.PickInteractionGates;
import dev.lorvivik.simulatedcoasters.SimulatedCoasters;
import dev.lorvivik.simulatedcoasters.client.track.graph.CoasterPathGraphManagerClient;
import dev.lorvivik.simulatedcoasters.track.cart.CoasterCartPlacePayload;
import dev.lorvivik.simulatedcoasters.track.graph.CoasterPathGraph;
import dev.lorvivik.simulatedcoasters.track.graph.CoasterPathTrackFrame;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * Using a cart item while aiming at coaster track places the cart on the track.
 */
@OnlyIn(Dist.CLIENT)
public final class CoasterCartMidTrackPlacementClient {
    private CoasterCartMidTrackPlacementClient() {
    }

    /** t on the aimed curve, which runs from its first anchor. */
    record Aim(BezierConnection curve, float t) {
    }

    public static void onUseItemKey(InputEvent.InteractionKeyMappingTriggered event) {
        Minecraft mc = Minecraft.getInstance();
        if (!event.isUseItem() || mc.player == null
                || !mc.player.getMainHandItem().is(SimulatedCoasters.COASTER_CART.get())) {
            return;
        }
        Aim aim = aimedTrack(mc);
        if (aim == null) {
            return;
        }
        PacketDistributor.sendToServer(new CoasterCartPlacePayload(
                aim.curve().bePositions.getFirst(), aim.curve().bePositions.getSecond(), aim.t()));
        // The item is not used on the block behind the track as well.
        event.setCanceled(true);
    }

    /** The committed track nearest the eye along the look ray, within reach. */
    @Nullable
    static Aim aimedTrack(Minecraft mc) {
        if (mc.player == null || !(mc.level instanceof ClientLevel level)) {
            return null;
        }
        CoasterPathGraph graph = CoasterPathGraphManagerClient.get(level);
        CoasterPathTrackFrame.GraphHit hit = PickInteractionGates.pickGraphHit(mc, level, graph,
                mc.player.getAttributeValue(Attributes.BLOCK_INTERACTION_RANGE));
        return hit == null ? null : new Aim(graph.edges().get(hit.edgeIndex()).curve(), hit.t());
    }
}
