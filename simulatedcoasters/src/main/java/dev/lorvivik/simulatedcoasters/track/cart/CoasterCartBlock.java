package dev.lorvivik.simulatedcoasters.track.cart;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/**
 * The cart block (the "bearing") that sits in a cart sub-level's plot. Its state says whether the cart is
 * snapped onto the track, so the client can read it from the block state alone.
 */
public class CoasterCartBlock extends Block {
    public static final BooleanProperty SNAP_ENGAGED = BooleanProperty.create("snap_engaged");

    public CoasterCartBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // A freshly placed cart is not on the track until the server snaps it.
        registerDefaultState(stateDefinition.any().setValue(SNAP_ENGAGED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(SNAP_ENGAGED);
    }
}
