package dev.lorvivik.simulatedcoasters.track.anchor;

import com.simibubi.create.content.trains.track.BezierConnection;

import dev.lorvivik.simulatedcoasters.track.CoasterBezierEndpointData;
import dev.lorvivik.simulatedcoasters.track.graph.CoasterTrackPropagator;

import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.Vec3;

/**
 * The block coaster track is strung between. FACING is the face it was placed against; every leg
 * leaves the anchor inside the mounting plane perpendicular to it. The static checks are the
 * placement gates, each returning true to reject a connection.
 */
public class CoasterAnchorpointBlock extends Block implements EntityBlock {
    public static final DirectionProperty FACING = BlockStateProperties.FACING;

    public CoasterAnchorpointBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.UP));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState().setValue(FACING, context.getClickedFace());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CoasterAnchorpointBlockEntity(pos, state);
    }

    /**
     * Breaking an anchor drops its legs from every peer too, so no peer keeps a curve (and a used
     * leg slot) toward a block that is gone.
     */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        if (!state.is(newState.getBlock()) && level instanceof ServerLevel serverLevel
            && level.getBlockEntity(pos) instanceof CoasterAnchorpointBlockEntity be) {
            CoasterTrackPropagator.runBatchUpdate(serverLevel, () -> be.removeAllAnchorPeerCurves(serverLevel));
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    /** Opposite faces (e.g. floor and ceiling) cannot share a track plane. */
    public static boolean haveOppositeFacing(BlockState a, BlockState b) {
        if (!a.hasProperty(FACING) || !b.hasProperty(FACING)) {
            return false;
        }
        return a.getValue(FACING) == b.getValue(FACING).getOpposite();
    }

    /**
     * Same facing and stacked along that facing: the chord is parallel to both normals, so no
     * tangent in the mounting planes points from one anchor toward the other.
     */
    public static boolean haveSameFacingCollinearAlongFacing(BlockState a, BlockState b, BlockPos posA, BlockPos posB) {
        if (!a.hasProperty(FACING) || !b.hasProperty(FACING)) {
            return false;
        }
        Direction facing = a.getValue(FACING);
        if (facing != b.getValue(FACING)) {
            return false;
        }
        int dx = posB.getX() - posA.getX();
        int dy = posB.getY() - posA.getY();
        int dz = posB.getZ() - posA.getZ();
        return switch (facing.getAxis()) {
            case X -> dy == 0 && dz == 0;
            case Y -> dx == 0 && dz == 0;
            case Z -> dx == 0 && dy == 0;
        };
    }

    /**
     * Anchors on faces of different axes: the track turns from one mounting plane into the other
     * and its up turns with it. That works when each anchor is in front of the other's face (a
     * valley, like the inside of a loop) or each is behind it (a crest); one in front and one
     * behind, or one level with a face, would make the track twist over.
     */
    public static boolean connectionHasImpossibleBend(BlockState a, BlockState b, BlockPos posA, BlockPos posB) {
        if (!a.hasProperty(FACING) || !b.hasProperty(FACING)) {
            return false;
        }
        Direction facingA = a.getValue(FACING);
        Direction facingB = b.getValue(FACING);
        if (facingA.getAxis() == facingB.getAxis()) {
            return false;
        }
        BlockPos d = posB.subtract(posA);
        int bInFrontOfA = Integer.signum(d.getX() * facingA.getStepX() + d.getY() * facingA.getStepY()
            + d.getZ() * facingA.getStepZ());
        int aInFrontOfB = -Integer.signum(d.getX() * facingB.getStepX() + d.getY() * facingB.getStepY()
            + d.getZ() * facingB.getStepZ());
        return bInFrontOfA * aInFrontOfB <= 0;
    }

    /**
     * Same facing and the same mounting plane, so every leg stays in that plane: where a hub's
     * existing leg makes the new leg go on away from the peer, the new leg would turn back on itself.
     */
    public static boolean connectionReversesOnSameFacingCoplanarPlane(Level level, BlockPos posA, BlockPos posB) {
        BlockState a = level.getBlockState(posA);
        BlockState b = level.getBlockState(posB);
        if (!a.hasProperty(FACING) || !b.hasProperty(FACING) || a.getValue(FACING) != b.getValue(FACING)) {
            return false;
        }
        Vec3 chord = Vec3.atLowerCornerOf(posB.subtract(posA));
        if (Math.abs(chord.dot(CoasterAnchorpointBlockEntity.localUp(level, posA))) > 1e-6) {
            return false;
        }
        return otherLegsAt(level, posA, posB).anyMatch(axis -> axis.dot(chord) > 1e-3 * chord.length())
            || otherLegsAt(level, posB, posA).anyMatch(axis -> axis.dot(chord) < -1e-3 * chord.length());
    }

    /**
     * The new leg leaves a hub at less than a right angle to another leg there, so that leg would
     * have to turn too far (or the two would fold into a V).
     */
    public static boolean connectionBelowMinLegAngle(Level level, BlockPos posA, BlockPos posB, BezierConnection primary) {
        for (BlockPos hub : List.of(posA, posB)) {
            CoasterBezierEndpointData newLeg = CoasterBezierEndpointData.at(primary, hub);
            BlockPos peer = hub.equals(posA) ? posB : posA;
            if (newLeg != null && otherLegsAt(level, hub, peer).anyMatch(axis -> axis.dot(newLeg.axis()) > 1e-6)) {
                return true;
            }
        }
        return false;
    }

    /** Unit axes, pointing into each curve, of the hub's legs other than the one to peer. */
    private static Stream<Vec3> otherLegsAt(Level level, BlockPos hub, BlockPos peer) {
        if (!(level.getBlockEntity(hub) instanceof CoasterAnchorpointBlockEntity be)) {
            return Stream.empty();
        }
        return be.getAnchorPeerCurvesView().entrySet().stream()
            .filter(e -> !e.getKey().equals(peer))
            .map(e -> CoasterBezierEndpointData.at(e.getValue(), hub))
            .filter(Objects::nonNull)
            .map(end -> end.axis().normalize());
    }
}
