package dev.lorvivik.simulatedcoasters.track;

import com.simibubi.create.content.trains.track.BezierConnection;
import com.simibubi.create.content.trains.track.TrackMaterial;

import dev.lorvivik.simulatedcoasters.track.anchor.CoasterAnchorpointBlock;
import dev.lorvivik.simulatedcoasters.track.anchor.CoasterAnchorpointBlockEntity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Recognises anchor pairs that are neighbouring quarter points of a full circle (360 degrees of
 * arc) whose other two quarter points hold anchors too. One cubic cannot close a circle, so the
 * loop is built as four quarter legs: the placed one, and the other three as loop neighbors.
 */
public final class CoasterCircularLoopPlacement {
    private CoasterCircularLoopPlacement() {
    }

    @Nullable
    public static CoasterAnchorBezierOptimizer.AnchorAnchorBuildResult tryBuildCircularLoop(
            Level level, BlockPos first, BlockPos second, TrackMaterial material, boolean girder) {
        for (Vec3[] axes : CoasterQuarterCirclePlacement.quarterArcs(level, first, second)) {
            // first sits at the center plus r * b, second at the center plus r * a.
            Vec3 a = axes[0];
            Vec3 b = axes[1];
            double radius = CoasterQuarterCirclePlacement.chord(level, first, second).dot(a);
            Vec3 start = CoasterAnchorpointBlockEntity.worldCenter(level, first);
            BlockPos across = BlockPos.containing(start.subtract(b.scale(2 * radius)));
            BlockPos beside = BlockPos.containing(start.subtract(a.add(b).scale(radius)));
            List<BlockPos> ring = List.of(first, second, across, beside);
            if (!ringFits(level, ring, a, b)) {
                continue;
            }
            double handle = radius * CoasterQuarterCirclePlacement.QUARTER_HANDLE_PER_RADIUS;
            List<BezierConnection> others = List.of(
                CoasterQuarterCirclePlacement.arc(level, second, across, b.scale(-1), a, handle, material, girder),
                CoasterQuarterCirclePlacement.arc(level, across, beside, a.scale(-1), b.scale(-1), handle, material, girder),
                CoasterQuarterCirclePlacement.arc(level, beside, first, b, a.scale(-1), handle, material, girder));
            return new CoasterAnchorBezierOptimizer.AnchorAnchorBuildResult(
                CoasterQuarterCirclePlacement.arc(level, first, second, a, b, handle, material, girder), List.of(), others);
        }
        return null;
    }

    /**
     * Every quarter point is an anchor whose legs go only to its ring neighbours, the two far
     * points' mounting planes hold the loop's tangent there, and no leg of the ring is refused by
     * the facing checks.
     */
    private static boolean ringFits(Level level, List<BlockPos> ring, Vec3 a, Vec3 b) {
        for (int i = 0; i < 4; i++) {
            BlockPos hub = ring.get(i);
            BlockPos next = ring.get((i + 1) % 4);
            BlockPos previous = ring.get((i + 3) % 4);
            if (!(level.getBlockEntity(hub) instanceof CoasterAnchorpointBlockEntity be)
                || !List.of(next, previous).containsAll(be.getAnchorPeerCurvesView().keySet())) {
                return false;
            }
            BlockState state = level.getBlockState(hub);
            BlockState nextState = level.getBlockState(next);
            if (CoasterAnchorpointBlock.haveOppositeFacing(state, nextState)
                || CoasterAnchorpointBlock.connectionHasImpossibleBend(state, nextState, hub, next)) {
                return false;
            }
        }
        return Math.abs(a.dot(CoasterAnchorpointBlockEntity.localUp(level, ring.get(2)))) < 1e-6
            && Math.abs(b.dot(CoasterAnchorpointBlockEntity.localUp(level, ring.get(3)))) < 1e-6;
    }
}
