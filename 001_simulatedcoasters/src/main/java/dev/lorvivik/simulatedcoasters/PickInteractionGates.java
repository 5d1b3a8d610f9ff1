package dev.lorvivik.simulatedcoasters;

import com.simibubi.create.content.trains.track.BezierConnection;

import dev.lorvivik.simulatedcoasters.client.track.AnchorCurveMiningFilter;
import dev.lorvivik.simulatedcoasters.client.track.AnchorPeerCurveFlywheelPos;
import dev.lorvivik.simulatedcoasters.client.track.AnchorPeerCurveMineTarget;
import dev.lorvivik.simulatedcoasters.client.track.AnchorPeerCurveOutlineSupport;
import dev.lorvivik.simulatedcoasters.track.CoasterPeerCurveHandleLengths;
import dev.lorvivik.simulatedcoasters.track.CoasterTrackGauge;
import dev.lorvivik.simulatedcoasters.track.CoasterTrackToolPayload;
import dev.lorvivik.simulatedcoasters.track.anchor.AnchorPeerCurvePendingRemoval;
import dev.lorvivik.simulatedcoasters.track.anchor.CoasterAnchorpointBlockEntity;

import java.util.ArrayList;
import java.util.List;

import net.createmod.catnip.math.VecHelper;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * The coaster curve under the crosshair, picked once per client tick for the tools that act on
 * curves (dye, wrench, chain lift), and the attack key held on it, which mines that curve.
 */
public final class PickInteractionGates {
    /** How far a curve sample may lie from the crosshair ray and still be hit. */
    private static final double CURVE_PICK_RADIUS = 0.5;
    /** Ticks of held attack that break a curve in survival; creative breaks it at once. */
    private static final int CURVE_BREAK_TICKS = 24;

    @Nullable
    private static AnchorPeerCurveMineTarget hoveredCurve;
    @Nullable
    private static AnchorPeerCurveMineTarget minedCurve;
    private static BlockPos crackPos = BlockPos.ZERO;
    private static int mineTicks;

    private PickInteractionGates() {
    }

    public static void clientTick(Minecraft mc) {
        if (mc.player == null || mc.level == null) {
            hoveredCurve = null;
            minedCurve = null;
            AnchorCurveMiningFilter.clear();
            return;
        }
        hoveredCurve = pickCurve(mc);
        tickMining(mc);
    }

    /** The curve picked on the last client tick, or null. */
    @Nullable
    public static AnchorPeerCurveMineTarget hoveredCurve() {
        return hoveredCurve;
    }

    /** The anchors whose block centre lies within radius of center. */
    public static List<CoasterAnchorpointBlockEntity> anchorsNear(Level level, Vec3 center, double radius) {
        List<CoasterAnchorpointBlockEntity> anchors = new ArrayList<>();
        for (int cx = Mth.floor(center.x - radius) >> 4; cx <= Mth.floor(center.x + radius) >> 4; cx++) {
            for (int cz = Mth.floor(center.z - radius) >> 4; cz <= Mth.floor(center.z + radius) >> 4; cz++) {
                for (BlockEntity be : level.getChunk(cx, cz).getBlockEntities().values()) {
                    if (be instanceof CoasterAnchorpointBlockEntity anchor
                        && Vec3.atCenterOf(be.getBlockPos()).distanceToSqr(center) <= radius * radius) {
                        anchors.add(anchor);
                    }
                }
            }
        }
        return anchors;
    }

    @Nullable
    private static AnchorPeerCurveMineTarget pickCurve(Minecraft mc) {
        Vec3 eye = mc.player.getEyePosition();
        Vec3 dir = mc.player.getViewVector(1f);
        double reach = mc.player.getAttributeValue(Attributes.BLOCK_INTERACTION_RANGE);
        // A block the crosshair hits in front of a curve takes the click.
        if (mc.hitResult != null && mc.hitResult.getType() == HitResult.Type.BLOCK) {
            reach = Math.min(reach, mc.hitResult.getLocation().distanceTo(eye));
        }
        // A point in reach may lie on a curve hosted a whole span away.
        double span = Math.sqrt(CoasterTrackGauge.maxCoasterCurveEndpointSpanBlocksSq());
        AnchorPeerCurveMineTarget best = null;
        double bestAlong = reach;
        for (CoasterAnchorpointBlockEntity anchor : anchorsNear(mc.level, eye, reach + 2 * span)) {
            for (BezierConnection bc : anchor.getAnchorPeerCurvesView().values()) {
                // Each leg once, at the anchor hosting its primary; coaster curves only, none pending removal.
                if (AnchorPeerCurveOutlineSupport.resolveHostedPrimary(mc.level, bc) != bc) {
                    continue;
                }
                int segments = bc.getSegmentCount();
                for (int i = 0; i <= segments; i++) {
                    Vec3 p = VecHelper.bezier(bc.starts.getFirst(), bc.starts.getSecond(),
                        CoasterPeerCurveHandleLengths.controlPointWorld(bc, 0),
                        CoasterPeerCurveHandleLengths.controlPointWorld(bc, 1), (float) i / segments);
                    double along = p.subtract(eye).dot(dir);
                    if (along >= 0 && along < bestAlong
                        && eye.add(dir.scale(along)).distanceToSqr(p) <= CURVE_PICK_RADIUS * CURVE_PICK_RADIUS) {
                        bestAlong = along;
                        // The end nearer the hit is the anchor the player works on.
                        BlockPos a = bc.bePositions.getFirst();
                        BlockPos b = bc.bePositions.getSecond();
                        best = i * 2 <= segments ? new AnchorPeerCurveMineTarget(a, b, bc)
                            : new AnchorPeerCurveMineTarget(b, a, bc);
                    }
                }
            }
        }
        return best;
    }

    private static void tickMining(Minecraft mc) {
        boolean attacking = mc.screen == null && mc.options.keyAttack.isDown() && hoveredCurve != null;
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
            // The crack goes where the curve's visual is, so only that curve crumbles.
            crackPos = AnchorPeerCurveFlywheelPos.crumbleAnchor(mc.level, minedCurve);
        }
        mineTicks++;
        if (mc.player.getAbilities().instabuild || mineTicks >= CURVE_BREAK_TICKS) {
            // Hidden at once; the server's block update then removes it.
            AnchorPeerCurvePendingRemoval.markPending(minedCurve.curve());
            PacketDistributor.sendToServer(new CoasterTrackToolPayload(CoasterTrackToolPayload.Action.MINE,
                minedCurve.mined(), minedCurve.peer()));
            stopMining(mc);
        } else {
            mc.level.destroyBlockProgress(mc.player.getId(), crackPos, mineTicks * 10 / CURVE_BREAK_TICKS);
        }
    }

    private static void stopMining(Minecraft mc) {
        mc.level.destroyBlockProgress(mc.player.getId(), crackPos, -1);
        AnchorCurveMiningFilter.clear();
        minedCurve = null;
    }
}
