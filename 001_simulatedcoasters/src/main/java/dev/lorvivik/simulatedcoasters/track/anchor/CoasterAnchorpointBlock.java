package dev.lorvivik.simulatedcoasters.track.anchor;

import com.simibubi.create.content.trains.track.BezierConnection;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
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
        if (!state.is(newState.getBlock()) && !level.isClientSide
            && level.getBlockEntity(pos) instanceof CoasterAnchorpointBlockEntity be) {
            be.removeAllAnchorPeerCurves(level);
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

    /** Every facing pair the two checks above let through can be joined in this version. */
    public static boolean connectionHasImpossibleBend(BlockState a, BlockState b, BlockPos posA, BlockPos posB) {
        return false;
    }

    /** Existing legs never force a reversal here: the optimizer continues them through the hub. */
    public static boolean connectionReversesOnSameFacingCoplanarPlane(Level level, BlockPos posA, BlockPos posB) {
        return false;
    }

    /** No minimum angle between legs at a hub is enforced in this version. */
    public static boolean connectionBelowMinLegAngle(Level level, BlockPos posA, BlockPos posB, BezierConnection primary) {
        return false;
    }
}
