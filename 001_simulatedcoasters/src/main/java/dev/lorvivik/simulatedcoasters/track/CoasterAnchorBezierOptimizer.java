package dev.lorvivik.simulatedcoasters.track;

import com.simibubi.create.content.trains.track.BezierConnection;
import com.simibubi.create.content.trains.track.TrackMaterial;

import dev.lorvivik.simulatedcoasters.track.anchor.CoasterAnchorpointBlockEntity;

import java.util.List;

import net.createmod.catnip.data.Couple;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Builds the curve between two anchors. Each end starts at its hub start. A hub that already has
 * a leg continues it (the new leg takes the negated axis of the existing one, so the joint is
 * smooth without turning the existing leg); a free hub aims along the chord projected into its
 * mounting plane. Existing legs are never turned, so no neighbor writes are reported.
 */
public final class CoasterAnchorBezierOptimizer {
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

    /** The same curve whether or not neighbor smoothing is suppressed, since neighbors are never turned. */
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
        Vec3 normalLo = CoasterTrackPlacement.resolvePlacementNormalAtHub(level, lo, hi, axisLo);
        Vec3 normalHi = CoasterTrackPlacement.resolvePlacementNormalAtHub(level, hi, lo, axisHi);
        BezierConnection primary = new BezierConnection(Couple.create(lo, hi), Couple.create(startLo, startHi),
            Couple.create(axisLo, axisHi), Couple.create(normalLo, normalHi), true, girder, material);
        return new AnchorAnchorBuildResult(primary, List.of(), null);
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

    /** Finite frames, non-zero axes and distinct starts. */
    public static boolean isBuiltPlacementCurveValid(BezierConnection bc) {
        for (boolean first : new boolean[] { true, false }) {
            Vec3 start = first ? bc.starts.getFirst() : bc.starts.getSecond();
            Vec3 axis = first ? bc.axes.getFirst() : bc.axes.getSecond();
            Vec3 normal = first ? bc.normals.getFirst() : bc.normals.getSecond();
            if (!isFinite(start) || !isFinite(axis) || !isFinite(normal) || axis.lengthSqr() < 1e-10) {
                return false;
            }
        }
        return bc.starts.getFirst().distanceToSqr(bc.starts.getSecond()) > 1e-6;
    }

    /** With Alt held the same curves are built, so no stricter radius applies. */
    public static boolean meetsAltSuppressMinCurveRadius(BezierConnection bc) {
        return true;
    }

    @Nullable
    public static BezierConnection buildAnchorAnchorBezier(Level level, BlockPos anchorA, BlockPos anchorB,
                                                           TrackMaterial material, boolean girder) {
        AnchorAnchorBuildResult result = buildAnchorAnchorPlacement(level, anchorA, anchorB, material, girder, false);
        return result == null ? null : result.primary();
    }

    /**
     * Unit axis into the new leg at hub: the continuation of the hub's existing leg, else the chord
     * (hub toward peer) projected into the mounting plane, else the plane's reference direction.
     */
    private static Vec3 hubAxis(Level level, BlockPos hub, BlockPos peer, Vec3 chordOut) {
        CoasterBezierEndpointData existing = CoasterTrackPlacement.incidentHubEndpointFromExistingLeg(level, hub, peer);
        if (existing != null && existing.axis().lengthSqr() > 1e-12) {
            return existing.axis().normalize().scale(-1);
        }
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
