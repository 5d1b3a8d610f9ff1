package dev.lorvivik.simulatedcoasters.balloon;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** The red balloon: the single block at the plot origin of a balloon sub-level. */
public class BalloonBlock extends Block implements EntityBlock {
    public BalloonBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new BalloonBlockEntity(pos, state);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Runs before super removes the block entity: the balloon's index entry is only dropped
        // while that block entity still exists.
        if (!state.is(newState.getBlock()) && level instanceof ServerLevel server
                && Sable.HELPER.getContaining(server, pos) instanceof ServerSubLevel balloon) {
            // Another block set into the balloon's cell pops it; only a block gone to air goes quietly.
            if (newState.isAir()) {
                BalloonRemoval.onBalloonBlockRemoved(server, balloon);
            } else {
                BalloonRemoval.pop(server, balloon);
            }
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
