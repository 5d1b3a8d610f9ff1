package dev.lorvivik.simulatedcoasters.track;

import com.simibubi.create.content.trains.track.BezierConnection;

import dev.lorvivik.simulatedcoasters.track.anchor.CoasterAnchorpointBlock;
import dev.lorvivik.simulatedcoasters.track.anchor.CoasterAnchorpointBlockEntity;

import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Bezier handle editing: hub lift, joint bank and the helpers placement shares with it. Both legs
 * at a hub have opposite axes, so whatever depends on the tangent here reads it canonically.
 */
public final class CoasterBezierHandleEdit {
    private CoasterBezierHandleEdit() {
    }

    /**
     * Where every leg at hub starts: the anchor's center, lifted by the hub's lift along the face
     * up made perpendicular to the tangent. That is the same for axis and -axis, because the two
     * legs at a hub have opposite axes.
     */
    public static Vec3 liftedWorldCenterFromCanonicalTangent(Level level, BlockPos hub, Vec3 axis) {
        Vec3 center = CoasterAnchorpointBlockEntity.worldCenter(level, hub);
        if (!(level.getBlockEntity(hub) instanceof CoasterAnchorpointBlockEntity be) || be.getHubLiftBlocks() == 0) {
            return center;
        }
        return center.add(CoasterTrackPlacement.anchorGeometricFaceNormal(level, hub, axis).scale(be.getHubLiftBlocks()));
    }

    /**
     * Moves each anchor end of each curve in the batch to its hub's lifted start, replacing curves
     * in place (the list keeps its size and order). Axes, normals and handle lengths are kept.
     */
    public static void repinLiftedStartsOnBatchAnchors(Level level, List<BezierConnection> batch) {
        for (int i = 0; i < batch.size(); i++) {
            BezierConnection bc = batch.get(i);
            for (BlockPos end : List.of(bc.bePositions.getFirst(), bc.bePositions.getSecond())) {
                if (!(level.getBlockState(end).getBlock() instanceof CoasterAnchorpointBlock)) {
                    continue;
                }
                CoasterBezierEndpointData at = CoasterBezierEndpointData.at(bc, end);
                Vec3 lifted = liftedWorldCenterFromCanonicalTangent(level, end, at.axis());
                if (lifted.distanceToSqr(at.start()) > 1e-12) {
                    BezierConnection moved = CoasterTrackPlacement.curveWithStartAtAnchorEndpoint(level, bc, end, lifted);
                    CoasterPeerCurveHandleLengths.carryLengthsToReplacement(bc, moved);
                    bc = moved;
                }
            }
            batch.set(i, bc);
        }
    }

    /** Unordered key of the curve's two anchors, so a curve and its secondary() share it. */
    public static String edgeKey(BezierConnection bc) {
        long a = bc.bePositions.getFirst().asLong();
        long b = bc.bePositions.getSecond().asLong();
        return a <= b ? a + ":" + b : b + ":" + a;
    }

    /**
     * The geometric normal rotated by the joint's bank angle (Rodrigues) about the canonical
     * tangent, so both legs at the joint bank the same way.
     */
    public static Vec3 jointBankFaceNormalAfterGeometric(Level level, BlockPos anchor, Vec3 axisUnit,
                                                         Vec3 geometricNormal, float bankRadians) {
        if (Math.abs(bankRadians) < 1e-9f) {
            return geometricNormal;
        }
        double lead = axisUnit.x != 0 ? axisUnit.x : axisUnit.y != 0 ? axisUnit.y : axisUnit.z;
        axisUnit = lead < 0 ? axisUnit.scale(-1) : axisUnit;
        double cos = Math.cos(bankRadians);
        double sin = Math.sin(bankRadians);
        return geometricNormal.scale(cos)
            .add(axisUnit.cross(geometricNormal).scale(sin))
            .add(axisUnit.scale(axisUnit.dot(geometricNormal) * (1 - cos)));
    }

    /** The curve with its tangent at its first end turned to {@code axis}, keeping its handle lengths. */
    public static BezierConnection withTangentAtFirstEnd(Level level, BezierConnection fromEnd, Vec3 axis) {
        BezierConnection edited =
            CoasterTrackPlacement.curveWithAxisAtEndpointForEdit(level, fromEnd, fromEnd.bePositions.getFirst(), axis);
        CoasterPeerCurveHandleLengths.carryLengthsToReplacement(fromEnd, edited);
        return edited;
    }


    /** A distance in blocks (meters) as shown in the edit HUDs; the unit comes from the lang text. */
    public static String formatLiftMetersReadout(float meters) {
        return String.format(Locale.ROOT, "%.2f", meters);
    }
}
