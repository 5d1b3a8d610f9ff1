package dev.lorvivik.simulatedcoasters.track;

import com.simibubi.create.content.trains.track.BezierConnection;
import com.simibubi.create.content.trains.track.TrackMaterial;

import dev.lorvivik.simulatedcoasters.track.anchor.CoasterAnchorpointBlockEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.createmod.catnip.data.Couple;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Recognises anchor pairs that a quarter circle (90 degrees of arc) joins exactly: the axes the
 * hubs can take are perpendicular and the chord is r * (axis at first - axis at second). The
 * circle helpers here are shared with the half circle and the loop.
 */
public final class CoasterQuarterCirclePlacement {
    /** 4/3 tan(theta / 4) per unit radius: the handle of a cubic that follows a circular arc of theta = 90 degrees. */
    static final double QUARTER_HANDLE_PER_RADIUS = 4 / 3d * Math.tan(Math.PI / 8);

    private CoasterQuarterCirclePlacement() {
    }

    /** Null when no quarter circle fits, or when two do (two free hubs), so the optimizer decides. */
    @Nullable
    public static CoasterAnchorBezierOptimizer.AnchorAnchorBuildResult tryBuildQuarterCircle(
            Level level, BlockPos first, BlockPos second, TrackMaterial material, boolean girder) {
        List<Vec3[]> arcs = quarterArcs(level, first, second);
        if (arcs.size() != 1) {
            return null;
        }
        Vec3[] axes = arcs.get(0);
        double radius = chord(level, first, second).dot(axes[0]);
        return new CoasterAnchorBezierOptimizer.AnchorAnchorBuildResult(arc(level, first, second, axes[0], axes[1],
            radius * QUARTER_HANDLE_PER_RADIUS, material, girder), List.of(), null);
    }

    /** Every pair of hub axes (at first, at second) that joins the anchors with a quarter circle. */
    static List<Vec3[]> quarterArcs(Level level, BlockPos first, BlockPos second) {
        Vec3 chord = chord(level, first, second);
        List<Vec3[]> arcs = new ArrayList<>();
        for (Vec3 a : hubAxes(level, first, second)) {
            for (Vec3 b : hubAxes(level, second, first)) {
                double radius = chord.dot(a);
                if (radius > 1e-3 && Math.abs(a.dot(b)) < 1e-6
                    && chord.subtract(a.subtract(b).scale(radius)).lengthSqr() < 1e-6 * radius * radius) {
                    arcs.add(new Vec3[] { a, b });
                }
            }
        }
        return arcs;
    }

    /**
     * Unit axes the hub's new leg can take: the continuation of its existing leg, else the four
     * grid directions in its mounting plane.
     */
    static List<Vec3> hubAxes(Level level, BlockPos hub, BlockPos peer) {
        CoasterBezierEndpointData existing = CoasterTrackPlacement.incidentHubEndpointFromExistingLeg(level, hub, peer);
        if (existing != null) {
            return List.of(existing.axis().normalize().scale(-1));
        }
        Vec3 up = CoasterAnchorpointBlockEntity.localUp(level, hub);
        return Arrays.stream(Direction.values()).map(d -> Vec3.atLowerCornerOf(d.getNormal()))
            .filter(v -> Math.abs(v.dot(up)) < 1e-6).toList();
    }

    static Vec3 chord(Level level, BlockPos from, BlockPos to) {
        return CoasterAnchorpointBlockEntity.worldCenter(level, to).subtract(CoasterAnchorpointBlockEntity.worldCenter(level, from));
    }

    /**
     * A circular arc between two anchors with the given axes into it and the arc's handle length
     * at both ends, ordered (lo, hi) by packed position like every placed curve.
     */
    static BezierConnection arc(Level level, BlockPos from, BlockPos to, Vec3 axisFrom, Vec3 axisTo, double handle,
                                TrackMaterial material, boolean girder) {
        boolean fromIsLo = from.asLong() <= to.asLong();
        BlockPos lo = fromIsLo ? from : to;
        BlockPos hi = fromIsLo ? to : from;
        Vec3 axisLo = fromIsLo ? axisFrom : axisTo;
        Vec3 axisHi = fromIsLo ? axisTo : axisFrom;
        BezierConnection bc = new BezierConnection(Couple.create(lo, hi),
            Couple.create(CoasterAnchorpointBlockEntity.worldCenter(level, lo), CoasterAnchorpointBlockEntity.worldCenter(level, hi)),
            Couple.create(axisLo, axisHi), Couple.create(CoasterTrackPlacement.anchorFaceNormalForAxis(level, lo, axisLo),
                CoasterTrackPlacement.anchorFaceNormalForAxis(level, hi, axisHi)), true, girder, material);
        CoasterPeerCurveHandleLengths.setHandleLengths(bc, (float) handle, (float) handle);
        return bc;
    }
}
