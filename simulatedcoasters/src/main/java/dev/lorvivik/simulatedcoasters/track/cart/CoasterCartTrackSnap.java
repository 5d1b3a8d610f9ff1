package dev.lorvivik.simulatedcoasters.track.cart;

import com.simibubi.create.content.trains.track.BezierConnection;

import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.lorvivik.simulatedcoasters.SimulatedCoastersBlocks;
import dev.lorvivik.simulatedcoasters.client.track.graph.CoasterPathGraphManagerClient;
import dev.lorvivik.simulatedcoasters.track.CoasterBezierRailFrames;
import dev.lorvivik.simulatedcoasters.track.graph.CoasterPathGraph;
import dev.lorvivik.simulatedcoasters.track.graph.CoasterPathTraceEndpoints;
import dev.lorvivik.simulatedcoasters.track.graph.CoasterPathTrackFrame;

import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaterniond;
import org.joml.Vector3d;

/**
 * Rules for snapping a cart's bearing onto the coaster track.
 */
public final class CoasterCartTrackSnap {
    /** Squared search radii: re-engaging needs the track closer than staying engaged does (hysteresis). */
    private static final double REENGAGE_SEARCH_DIST_SQ = 1.0 * 1.0;
    private static final double ENGAGED_SEARCH_DIST_SQ = 1.5 * 1.5;
    /** A cart dragged with a physics staff may be pulled further from the track before it lets go. */
    private static final double STAFF_GRAB_SEARCH_DIST_SQ = 2.5 * 2.5;
    private static final double OPEN_END_MARGIN_BLOCKS = 0.5;
    /** cos 60°: the most the cart's up may turn from the track's and still snap back on. */
    private static final double MIN_REENGAGE_UP_DOT = 0.5;

    private CoasterCartTrackSnap() {
    }

    public static double engagedTrackSearchDistSq(boolean wasDisengaged, boolean staffGrabbing) {
        if (staffGrabbing) {
            return STAFF_GRAB_SEARCH_DIST_SQ;
        }
        return wasDisengaged ? REENGAGE_SEARCH_DIST_SQ : ENGAGED_SEARCH_DIST_SQ;
    }

    /** The hit lies at an open end of its edge, where the cart runs off the track. */
    public static boolean shouldDisengageAtOpenEndHit(
            Level level,
            CoasterPathGraph graph,
            CoasterPathTrackFrame.GraphHit hit,
            List<CoasterPathTraceEndpoints.OpenEndRef> openEndRefs) {
        for (CoasterPathTraceEndpoints.OpenEndRef ref : openEndRefs) {
            // The refs may be a tick older than the graph.
            if (ref.edgeIndex() == hit.edgeIndex() && ref.edgeIndex() < graph.edges().size()) {
                BezierConnection curve = graph.edges().get(ref.edgeIndex()).curve();
                Vec3 end = ref.atStart() ? curve.starts.getFirst() : curve.starts.getSecond();
                if (end.distanceTo(hit.point()) <= OPEN_END_MARGIN_BLOCKS) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean normalsAllowReengage(SubLevel sub, Level level, CoasterPathTrackFrame.GraphHit hit) {
        CoasterPathTrackFrame.TrackBasis basis = trackBasis(level, hit);
        return basis == null || cartAxis(sub, 0, 1, 0).dot(basis.up()) >= MIN_REENGAGE_UP_DOT;
    }

    /** The track frame at a hit of the client's path graph (only the client asks). */
    @Nullable
    public static CoasterPathTrackFrame.TrackBasis trackBasis(Level level, CoasterPathTrackFrame.GraphHit hit) {
        CoasterPathGraph graph = CoasterPathGraphManagerClient.get((ClientLevel) level);
        if (hit.edgeIndex() >= graph.edges().size()) {
            return null;
        }
        return trackBasis(graph.edges().get(hit.edgeIndex()).curve(), hit.t(), level);
    }

    public static CoasterPathTrackFrame.TrackBasis trackBasis(BezierConnection curve, float t, @Nullable Level level) {
        Vec3 forward = CoasterBezierRailFrames.unitTangentAt(curve, t);
        Vec3 left = CoasterBezierRailFrames.lateralAt(curve, t, forward, level);
        return new CoasterPathTrackFrame.TrackBasis(forward, forward.cross(left).normalize(), left.scale(-1));
    }

    /** Turns a cart's local axes (right +X, up +Y, front -Z) onto the basis. */
    public static Quaterniond orientation(CoasterPathTrackFrame.TrackBasis basis) {
        Vec3 f = basis.forward();
        Vec3 u = basis.up();
        return new Quaterniond().lookAlong(f.x, f.y, f.z, u.x, u.y, u.z).conjugate();
    }

    static Vec3 cartAxis(SubLevel cart, double x, double y, double z) {
        Vector3d v = cart.logicalPose().orientation().transform(new Vector3d(x, y, z));
        return new Vec3(v.x, v.y, v.z);
    }

    /**
     * Plot-space position of the cart block. A cart sub-level is spawned around its cart block, which therefore
     * sits in the plot's centre cell; a sub-level whose centre cell holds anything else is not a cart.
     */
    @Nullable
    public static BlockPos representativeBearingPlotPos(SubLevel sub) {
        Block cartBlock = SimulatedCoastersBlocks.COASTER_CART_BLOCK.get();
        if (!sub.getPlot().getEmbeddedLevelAccessor().getBlockState(BlockPos.ZERO).is(cartBlock)) {
            return null;
        }
        return sub.getPlot().getCenterBlock();
    }
}
