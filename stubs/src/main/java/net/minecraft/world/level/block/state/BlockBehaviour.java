// Stand-in for Minecraft's BlockBehaviour (net.minecraft.world.level.block.state): block properties and overridable hooks.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

// Block properties and the overridable per-state hooks.
public abstract class BlockBehaviour {
    protected BlockBehaviour(Properties properties) {
    }

    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return Shapes.block();
    }

    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return getShape(state, level, pos, ctx);
    }

    // Removes the block entity when the block itself changes, as the game does.
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        if (state.hasBlockEntity() && !newState.is(state.getBlock())) {
            level.removeBlockEntity(pos);
        }
    }

    // Stand-in for BlockBehaviour.Properties.
    public static class Properties {
        boolean canOcclude = true;

        public static Properties of() {
            return new Properties();
        }

        public Properties noOcclusion() {
            this.canOcclude = false;
            return this;
        }
    }
}
