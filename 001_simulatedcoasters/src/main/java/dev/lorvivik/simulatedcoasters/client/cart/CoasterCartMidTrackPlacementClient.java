package dev.lorvivik.simulatedcoasters.client.cart;

import com.simibubi.create.content.trains.track.BezierConnection;

import dev.lorvivik.simulatedcoasters.SimulatedCoasters;
import dev.lorvivik.simulatedcoasters.client.track.graph.CoasterPathGraphManagerClient;
import dev.lorvivik.simulatedcoasters.track.cart.CoasterCartPlacePayload;
import dev.lorvivik.simulatedcoasters.track.graph.CoasterPathGraph;
import dev.lorvivik.simulatedcoasters.track.graph.CoasterPathTrackFrame;

import net.createmod.catnip.animation.AnimationTickHolder;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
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
    /** The look ray is walked in steps this long; track within the radius of a step is aimed at. */
    private static final double AIM_STEP_BLOCKS = 0.25;
    private static final double AIM_RADIUS_SQ = 0.5 * 0.5;

    private CoasterCartMidTrackPlacementClient() {
    }

    /** The aimed point of committed track: t on the curve, which runs from its first anchor. */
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
        // The cart is placed on the track, so the item is not used on the block behind it as well.
        event.setCanceled(true);
    }

    /** The committed track nearest the eye along the look ray, within reach and before any aimed block. */
    @Nullable
    static Aim aimedTrack(Minecraft mc) {
        if (mc.player == null || !(mc.level instanceof ClientLevel level)) {
            return null;
        }
        CoasterPathGraph graph = CoasterPathGraphManagerClient.get(level);
        float pt = AnimationTickHolder.getPartialTicks(level);
        Vec3 eye = mc.player.getEyePosition(pt);
        Vec3 look = mc.player.getViewVector(pt);
        double reach = mc.player.getAttributeValue(Attributes.BLOCK_INTERACTION_RANGE);
        if (mc.hitResult != null && mc.hitResult.getType() == HitResult.Type.BLOCK) {
            reach = Math.min(reach, mc.hitResult.getLocation().distanceTo(eye));
        }
        for (double d = 0; d <= reach && !graph.edges().isEmpty(); d += AIM_STEP_BLOCKS) {
            CoasterPathTrackFrame.GraphHit hit =
                    CoasterPathTrackFrame.nearestGraphHit(level, graph, eye.add(look.scale(d)), AIM_RADIUS_SQ);
            if (hit != null) {
                return new Aim(graph.edges().get(hit.edgeIndex()).curve(), hit.t());
            }
        }
        return null;
    }
}
