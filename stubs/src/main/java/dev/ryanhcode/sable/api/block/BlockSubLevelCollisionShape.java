// Stand-in for Sable's BlockSubLevelCollisionShape (dev.ryanhcode.sable.api.block): a block's own collision shape inside a sub-level.
package dev.ryanhcode.sable.api.block;

import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.VoxelShape;

public interface BlockSubLevelCollisionShape {
    VoxelShape getSubLevelCollisionShape(BlockGetter level, BlockState state);
}
