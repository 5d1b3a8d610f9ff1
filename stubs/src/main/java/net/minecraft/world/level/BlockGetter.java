// Stand-in for Minecraft's BlockGetter (net.minecraft.world.level): read access to block states and entities.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public interface BlockGetter {
    BlockState getBlockState(BlockPos pos);

    BlockEntity getBlockEntity(BlockPos pos);

    // Where the segment first enters a block shape, trying the boxes of every cell the segment spans.
    default BlockHitResult clip(ClipContext ctx) {
        Vec3 from = ctx.getFrom();
        Vec3 d = ctx.getTo().subtract(from);
        BlockPos a = BlockPos.containing(from);
        BlockPos b = BlockPos.containing(ctx.getTo());
        BlockHitResult best = BlockHitResult.miss(ctx.getTo(), Direction.UP, b);
        double bestT = 2;
        for (int x = Math.min(a.getX(), b.getX()); x <= Math.max(a.getX(), b.getX()); x++) {
            for (int y = Math.min(a.getY(), b.getY()); y <= Math.max(a.getY(), b.getY()); y++) {
                for (int z = Math.min(a.getZ(), b.getZ()); z <= Math.max(a.getZ(), b.getZ()); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    for (AABB w : ctx.getBlockShape(getBlockState(pos), this, pos).toAabbs()) {
                        w = w.move(pos);
                        double enter = 0;
                        double exit = 1;
                        Direction face = null;
                        // The box is behind each of its six sides: t * v <= gap along that side's normal.
                        for (Direction f : Direction.values()) {
                            Direction.Axis axis = f.getAxis();
                            int s = axis.choose(f.getStepX(), f.getStepY(), f.getStepZ());
                            double v = d.get(axis) * s;
                            double gap = (axis.choose(s > 0 ? w.maxX : w.minX, s > 0 ? w.maxY : w.minY,
                                    s > 0 ? w.maxZ : w.minZ) - from.get(axis)) * s;
                            if (v > 0) {
                                exit = Math.min(exit, gap / v);
                            } else if (v < 0 && gap / v > enter) {
                                enter = gap / v;
                                face = f;
                            } else if (v == 0 && gap < 0) {
                                exit = -1;
                            }
                        }
                        if (face != null && enter <= exit && enter < bestT) {
                            bestT = enter;
                            best = new BlockHitResult(from.add(d.scale(enter)), face, pos, false);
                        }
                    }
                }
            }
        }
        return best;
    }
}
