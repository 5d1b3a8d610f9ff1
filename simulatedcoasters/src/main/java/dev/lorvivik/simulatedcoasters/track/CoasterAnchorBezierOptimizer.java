package dev.lorvivik.simulatedcoasters.track;

import com.simibubi.create.content.trains.track.BezierConnection;
import com.simibubi.create.content.trains.track.TrackMaterial;

import dev.lorvivik.simulatedcoasters.track.anchor.CoasterAnchorpointBlockEntity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import net.createmod.catnip.data.Couple;
import net.createmod.catnip.math.VecHelper;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Builds the curve between two anchors. Each end starts at its hub start. A free hub aims along
 * the chord projected into its mounting plane. A hub that already has a leg keeps the joint
 * smooth: unless smoothing is suppressed, the joint tangent is chosen between the existing leg's
 * continuation and the new leg's own direction so that the tighter of the two legs is as wide as
 * possible, and the existing leg is turned to match (a neighbor write); suppressed, the new leg
 * just continues the existing one.
 */
public final class CoasterAnchorBezierOptimizer {
    /** No curve turns tighter than this, so the inner rail stays clear of the spine. */
    private static final double MIN_CURVE_RADIUS = 0.75;
    /** With Alt held the existing legs give no ground, so the new curve alone must stay this wide. */
    private static final double ALT_SUPPRESS_MIN_CURVE_RADIUS = 1.5;
    /** Joint tangents tried at a hub, from the existing leg's continuation to the new leg's own direction. */
    private static final int JOINT_STEPS = 8;
    private static final int RADIUS_SAMPLES = 32;

    private CoasterAnchorBezierOptimizer() {
    }

    /**
     * primary: the new curve, ordered (lo, hi) by packed position. neighborJoinWrites: new axes for
     * existing legs at the hubs (never null). circularLoopNeighbors: the other legs of a full loop,
     * or null.
     */
    public record AnchorAnchorBuildResult(BezierConnection primary, List<NeighborJoinAxisWrite> neighborJoinWrites,
                                          @Nullable List<BezierConnection> circularLoopNeighbors) {
    }

    /** New unit axis, pointing into the curve, of the existing leg sharedAnchor to remotePos at sharedAnchor. */
    public record NeighborJoinAxisWrite(BlockPos sharedAnchor, BlockPos remotePos, Vec3 axisIntoCurveAtSharedAnchor) {
    }

    @Nullable
    public static AnchorAnchorBuildResult buildAnchorAnchorPlacement(Level level, BlockPos anchorA, BlockPos anchorB,
                                                                     TrackMaterial material, boolean girder,
                                                                     boolean suppressNeighborSmooth) {
        if (anchorA.equals(anchorB)) {
            return null;
        }
        BlockPos lo = anchorA.asLong() <= anchorB.asLong() ? anchorA : anchorB;
        BlockPos hi = lo == anchorA ? anchorB : anchorA;
        Vec3 startLo = CoasterTrackPlacement.resolvePlacementStartAtHub(
            level, lo, hi, CoasterAnchorpointBlockEntity.worldCenter(level, lo));
        Vec3 startHi = CoasterTrackPlacement.resolvePlacementStartAtHub(
            level, hi, lo, CoasterAnchorpointBlockEntity.worldCenter(level, hi));
        Vec3 axisLo = hubAxis(level, lo, hi, startHi.subtract(startLo));
        Vec3 axisHi = hubAxis(level, hi, lo, startLo.subtract(startHi));
        List<NeighborJoinAxisWrite> writes = new ArrayList<>();
        if (!suppressNeighborSmooth) {
            axisLo = smoothJoint(level, lo, hi, startLo, startHi, axisHi, material, writes);
            axisHi = smoothJoint(level, hi, lo, startHi, startLo, axisLo, material, writes);
        }
        Vec3 normalLo = CoasterTrackPlacement.resolvePlacementNormalAtHub(level, lo, hi, axisLo);
        Vec3 normalHi = CoasterTrackPlacement.resolvePlacementNormalAtHub(level, hi, lo, axisHi);
        BezierConnection primary = new BezierConnection(Couple.create(lo, hi), Couple.create(startLo, startHi),
            Couple.create(axisLo, axisHi), Couple.create(normalLo, normalHi), true, girder, material);
        return new AnchorAnchorBuildResult(primary, writes, null);
    }

    /**
     * The joint tangent at hub for the new leg to peer, given the new leg's axis at peer. With an
     * existing leg at hub, each candidate turns that leg to match, and the candidate whose tighter
     * leg is widest wins (the continuation on a tie); a turned leg is reported in writes.
     */
    private static Vec3 smoothJoint(Level level, BlockPos hub, BlockPos peer, Vec3 start, Vec3 peerStart,
                                    Vec3 peerAxis, TrackMaterial material, List<NeighborJoinAxisWrite> writes) {
        Map.Entry<BlockPos, BezierConnection> leg = null;
        if (level.getBlockEntity(hub) instanceof CoasterAnchorpointBlockEntity be) {
            leg = be.getAnchorPeerCurvesView().entrySet().stream().filter(e -> !e.getKey().equals(peer))
                .min(Comparator.comparingLong(e -> e.getKey().asLong())).orElse(null);
        }
        CoasterBezierEndpointData existing = leg == null ? null : CoasterBezierEndpointData.at(leg.getValue(), hub);
        if (existing == null || existing.axis().lengthSqr() < 1e-12) {
            return chordInMountingPlane(level, hub, peerStart.subtract(start));
        }
        Vec3 continuation = existing.axis().normalize().scale(-1);
        Vec3 own = chordInMountingPlane(level, hub, peerStart.subtract(start));
        Vec3 best = continuation;
        double bestRadius = -1;
        for (int i = 0; i <= JOINT_STEPS; i++) {
            Vec3 joint = continuation.lerp(own, (double) i / JOINT_STEPS);
            if (joint.lengthSqr() < 1e-6) {
                continue;
            }
            joint = joint.normalize();
            BezierConnection newLeg = new BezierConnection(Couple.create(hub, peer), Couple.create(start, peerStart),
                Couple.create(joint, peerAxis), Couple.create(joint, joint), true, false, material);
            BezierConnection turned = CoasterTrackPlacement.curveWithAxisAtEndpointPreservingPeerForJoin(
                level, leg.getValue(), hub, joint.scale(-1));
            CoasterPeerCurveHandleLengths.copyEdgeLengths(leg.getValue(), turned);
            double radius = Math.min(minCurveRadius(newLeg), minCurveRadius(turned));
            if (radius > bestRadius + 1e-9) {
                best = joint;
                bestRadius = radius;
            }
        }
        if (best != continuation) {
            writes.add(new NeighborJoinAxisWrite(hub, leg.getKey(), best.scale(-1)));
        }
        return best;
    }

    /**
     * Preview curve from an anchor to a plain block (never stored). The block end starts at the
     * block center, aims back at the anchor, and takes world up as its reference normal.
     */
    @Nullable
    public static AnchorAnchorBuildResult buildAnchorToVirtualPeerPlacement(Level level, BlockPos anchor,
                                                                            BlockPos virtualPeer, TrackMaterial material,
                                                                            boolean girder, boolean suppressNeighborSmooth) {
        if (anchor.equals(virtualPeer)) {
            return null;
        }
        Vec3 startA = CoasterTrackPlacement.resolvePlacementStartAtHub(
            level, anchor, virtualPeer, CoasterAnchorpointBlockEntity.worldCenter(level, anchor));
        Vec3 startP = Vec3.atCenterOf(virtualPeer);
        Vec3 axisA = hubAxis(level, anchor, virtualPeer, startP.subtract(startA));
        Vec3 axisP = startA.subtract(startP);
        axisP = axisP.lengthSqr() < 1e-10 ? axisA.scale(-1) : axisP.normalize();
        Vec3 normalA = CoasterTrackPlacement.resolvePlacementNormalAtHub(level, anchor, virtualPeer, axisA);
        Vec3 normalP = CoasterTrackPlacement.orthonormalFaceNormalForAxis(new Vec3(0, 1, 0), axisP);
        BezierConnection primary = new BezierConnection(Couple.create(anchor, virtualPeer),
            Couple.create(startA, startP), Couple.create(axisA, axisP), Couple.create(normalA, normalP),
            true, girder, material);
        return new AnchorAnchorBuildResult(primary, List.of(), null);
    }

    /** Finite frames, non-zero axes, distinct starts, and no turn tighter than the minimum radius. */
    public static boolean isBuiltPlacementCurveValid(BezierConnection bc) {
        for (boolean first : new boolean[] { true, false }) {
            Vec3 start = first ? bc.starts.getFirst() : bc.starts.getSecond();
            Vec3 axis = first ? bc.axes.getFirst() : bc.axes.getSecond();
            Vec3 normal = first ? bc.normals.getFirst() : bc.normals.getSecond();
            if (!isFinite(start) || !isFinite(axis) || !isFinite(normal) || axis.lengthSqr() < 1e-10) {
                return false;
            }
        }
        return bc.starts.getFirst().distanceToSqr(bc.starts.getSecond()) > 1e-6
            && minCurveRadius(bc) >= MIN_CURVE_RADIUS;
    }

    public static boolean meetsAltSuppressMinCurveRadius(BezierConnection bc) {
        return minCurveRadius(bc) >= ALT_SUPPRESS_MIN_CURVE_RADIUS;
    }

    /** Smallest radius of curvature, |B'|^3 / |B' x B''|, over samples of the cubic; infinite when straight. */
    static double minCurveRadius(BezierConnection bc) {
        Vec3 p0 = bc.starts.getFirst();
        Vec3 p1 = CoasterPeerCurveHandleLengths.controlPointWorld(bc, 0);
        Vec3 p2 = CoasterPeerCurveHandleLengths.controlPointWorld(bc, 1);
        Vec3 p3 = bc.starts.getSecond();
        Vec3 bend0 = p2.subtract(p1.scale(2)).add(p0).scale(6);
        Vec3 bend1 = p3.subtract(p2.scale(2)).add(p1).scale(6);
        double min = Double.POSITIVE_INFINITY;
        for (int i = 0; i <= RADIUS_SAMPLES; i++) {
            float t = (float) i / RADIUS_SAMPLES;
            Vec3 d1 = VecHelper.bezierDerivative(p0, p3, p1, p2, t);
            double cross = d1.cross(bend0.lerp(bend1, t)).length();
            if (cross > 1e-9) {
                min = Math.min(min, Math.pow(d1.length(), 3) / cross);
            }
        }
        return min;
    }

    @Nullable
    public static BezierConnection buildAnchorAnchorBezier(Level level, BlockPos anchorA, BlockPos anchorB,
                                                           TrackMaterial material, boolean girder) {
        AnchorAnchorBuildResult result = buildAnchorAnchorPlacement(level, anchorA, anchorB, material, girder, false);
        return result == null ? null : result.primary();
    }

    /**
     * Unit axis into the new leg at hub: the continuation of the hub's existing leg, else the chord
     * (hub toward peer) projected into the mounting plane.
     */
    private static Vec3 hubAxis(Level level, BlockPos hub, BlockPos peer, Vec3 chordOut) {
        CoasterBezierEndpointData existing = CoasterTrackPlacement.incidentHubEndpointFromExistingLeg(level, hub, peer);
        if (existing != null && existing.axis().lengthSqr() > 1e-12) {
            return existing.axis().normalize().scale(-1);
        }
        return chordInMountingPlane(level, hub, chordOut);
    }

    /** The chord projected into the hub's mounting plane, else the plane's reference direction. */
    private static Vec3 chordInMountingPlane(Level level, BlockPos hub, Vec3 chordOut) {
        Vec3 up = CoasterAnchorpointBlockEntity.localUp(level, hub);
        Vec3 inPlane = chordOut.subtract(up.scale(up.dot(chordOut)));
        if (inPlane.lengthSqr() < 1e-10) {
            return CoasterTrackPlacement.anchorMountingPlaneReference(level, hub);
        }
        return inPlane.normalize();
    }

    private static boolean isFinite(Vec3 v) {
        return Double.isFinite(v.x) && Double.isFinite(v.y) && Double.isFinite(v.z);
    }
}
