// Stand-in for Minecraft's BlockPlaceContext (net.minecraft.world.item.context): where a block item would place.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;

public class BlockPlaceContext extends UseOnContext {
    private final BlockPos relativePos;

    public BlockPlaceContext(UseOnContext context) {
        super(context.getLevel(), context.getPlayer(), context.getHand(), context.getItemInHand(),
                context.getHitResult());
        this.relativePos = getHitResult().getBlockPos().relative(getHitResult().getDirection());
    }

    // The clicked block itself when it is air, else the block in front of the clicked face.
    @Override
    public BlockPos getClickedPos() {
        return replacingClickedOnBlock() ? super.getClickedPos() : relativePos;
    }

    public boolean replacingClickedOnBlock() {
        return getLevel().getBlockState(super.getClickedPos()).isAir();
    }
}
