package dev.lorvivik.simulatedcoasters;

import dev.lorvivik.simulatedcoasters.client.track.AnchorCurveMiningFilter;
import dev.lorvivik.simulatedcoasters.client.track.AnchorPeerCurveFlywheelPos;
import dev.lorvivik.simulatedcoasters.client.track.AnchorPeerCurveMineTarget;
import dev.lorvivik.simulatedcoasters.client.track.AnchorPeerCurveOutlineSupport;
import dev.lorvivik.simulatedcoasters.client.track.graph.CoasterPathGraphManagerClient;
import dev.lorvivik.simulatedcoasters.track.CoasterTrackToolPayload;
import dev.lorvivik.simulatedcoasters.track.anchor.AnchorPeerCurvePendingRemoval;
import dev.lorvivik.simulatedcoasters.track.cart.CoasterCartResolve;
import dev.lorvivik.simulatedcoasters.track.graph.CoasterPathEdge;
import dev.lorvivik.simulatedcoasters.track.graph.CoasterPathGraph;
import dev.lorvivik.simulatedcoasters.track.graph.CoasterPathTrackFrame;
import dev.lorvivik.simulatedcoasters.track.graph.CoasterPathTrackFrame.GraphHit;
import dev.ryanhcode.sable.sublevel.SubLevel;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * Picks the coaster curve under the crosshair each client tick, for the tools used on curves, and mines it while the
 * attack key is held.
 */
public final class PickInteractionGates {
    /** How far from the crosshair ray a curve is still hit. */
    private static final double CURVE_PICK_RADIUS = 0.5;
    /** Ticks of held attack that break a curve in survival. */
    private static final int CURVE_BREAK_TICKS = 24;

    @Nullable
    private static AnchorPeerCurveMineTarget hoveredCurve;
    @Nullable
    private static AnchorPeerCurveMineTarget minedCurve;
    private static BlockPos crackPos;
    private static int mineTicks;

    private PickInteractionGates() {
    }

    public static void clientTick(Minecraft mc) {
        if (mc.player == null || !(mc.level instanceof ClientLevel level)) {
            hoveredCurve = null;
            return;
        }
        hoveredCurve = pickCurve(mc, level);
        boolean attacking = hoveredCurve != null && mc.options.keyAttack.isDown();
        if (minedCurve != null && (!attacking || !minedCurve.equals(hoveredCurve))) {
            stopMining(mc);
        }
        if (!attacking) {
            return;
        }
        if (minedCurve == null) {
            minedCurve = hoveredCurve;
            mineTicks = 0;
            AnchorCurveMiningFilter.beginMining(minedCurve.mined(), minedCurve.peer());
            // The crack goes to the anchor whose visual draws the curve.
            crackPos = AnchorPeerCurveFlywheelPos.crumbleAnchor(level, minedCurve);
        }
        if (mc.player.getAbilities().instabuild || ++mineTicks >= CURVE_BREAK_TICKS) {
            // Hidden at once; the server's block update then removes it.
            AnchorPeerCurvePendingRemoval.markPending(minedCurve.curve());
            PacketDistributor.sendToServer(new CoasterTrackToolPayload(CoasterTrackToolPayload.Action.MINE,
                minedCurve.mined(), minedCurve.peer(), 0));
            stopMining(mc);
        } else {
            level.destroyBlockProgress(mc.player.getId(), crackPos, mineTicks * 10 / CURVE_BREAK_TICKS);
        }
    }

    private static void stopMining(Minecraft mc) {
        mc.level.destroyBlockProgress(mc.player.getId(), crackPos, -1);
        AnchorCurveMiningFilter.clear();
        minedCurve = null;
    }

    @Nullable
    public static AnchorPeerCurveMineTarget hoveredCurve() {
        return hoveredCurve;
    }

    @Nullable
    private static AnchorPeerCurveMineTarget pickCurve(Minecraft mc, ClientLevel level) {
        double reach = mc.player.getAttributeValue(Attributes.BLOCK_INTERACTION_RANGE);
        // A block the crosshair hits in front of a curve takes the click.
        if (mc.hitResult instanceof BlockHitResult blockHit && blockHit.getType() == HitResult.Type.BLOCK) {
            // A hit on a sub-level's block is in plot space; measure it in the world.
            SubLevel sub = CoasterCartResolve.findSubLevelAt(level, blockHit.getBlockPos());
            Vec3 at = sub == null ? blockHit.getLocation() : sub.logicalPose().transformPosition(blockHit.getLocation());
            reach = Math.min(reach, at.distanceTo(mc.player.getEyePosition()));
        }
        CoasterPathGraph graph = CoasterPathGraphManagerClient.get(level);
        GraphHit hit = pickGraphHit(mc, level, graph, reach);
        if (hit == null) {
            return null;
        }
        CoasterPathEdge edge = graph.edges().get(hit.edgeIndex());
        // The end nearer the hit is the anchor the player works on; coaster curves only.
        boolean nearFrom = hit.t() < 0.5f;
        return AnchorPeerCurveOutlineSupport.resolveHostedPrimary(level, edge.curve()) == null ? null
            : new AnchorPeerCurveMineTarget(nearFrom ? edge.from() : edge.to(),
                nearFrom ? edge.to() : edge.from(), edge.curve());
    }

    /** The first hit of the graph along the crosshair ray, within {@code reach}. */
    @Nullable
    public static GraphHit pickGraphHit(Minecraft mc, ClientLevel level, CoasterPathGraph graph, double reach) {
        Vec3 eye = mc.player.getEyePosition();
        Vec3 dir = mc.player.getViewVector(1f);
        // Half-radius steps along the ray, so the first curve met is the nearest.
        for (double along = 0; along <= reach; along += CURVE_PICK_RADIUS / 2) {
            GraphHit hit = CoasterPathTrackFrame.nearestGraphHit(level, graph, eye.add(dir.scale(along)),
                CURVE_PICK_RADIUS * CURVE_PICK_RADIUS);
            if (hit != null) {
                return hit;
            }
        }
        return null;
    }
}
