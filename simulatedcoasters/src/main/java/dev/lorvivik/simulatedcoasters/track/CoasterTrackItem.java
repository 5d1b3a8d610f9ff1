package dev.lorvivik.simulatedcoasters.track;

import com.simibubi.create.AllDataComponents;

import dev.lorvivik.simulatedcoasters.track.anchor.CoasterAnchorpointBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/**
 * Coaster track. The first click on an anchorpoint stores it on the stack as the pending first
 * anchor; a click on another anchorpoint connects the two; a click on the pending anchor again
 * cancels. The pending connection is CoasterTrackPlacement's first-anchor selection.
 */
public class CoasterTrackItem extends Item {
    public CoasterTrackItem(Item.Properties properties) {
        super(properties);
    }

    public static boolean hasPendingConnection(ItemStack stack) {
        return CoasterTrackPlacement.hasAnchorFirstSelection(stack);
    }

    /** Removes both forms of the selection, the Create component and the custom-data anchor. */
    public static void clearPendingConnection(ItemStack stack) {
        CoasterTrackPlacement.clearAnchorFirstSelection(stack);
    }

    /** Glints while a connection is pending, as Create's track does. */
    @Override
    public boolean isFoil(ItemStack stack) {
        return stack.has(AllDataComponents.TRACK_CONNECTING_FROM) || super.isFoil(stack);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        Player player = context.getPlayer();
        BlockPos pos = context.getClickedPos();
        if (player == null || !(level.getBlockState(pos).getBlock() instanceof CoasterAnchorpointBlock)) {
            return InteractionResult.PASS;
        }
        InteractionHand hand = context.getHand();
        ItemStack stack = context.getItemInHand();
        BlockPos first = CoasterTrackPlacement.readAnchorFirstSelection(stack);
        if (first == null) {
            CoasterTrackPlacement.applyAnchorFirstSelection(level, stack, pos, player, hand);
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        if (first.equals(pos)) {
            if (player instanceof ServerPlayer sp) {
                CoasterTrackPlacement.clearServerTrackSelection(sp, hand);
            } else {
                clearPendingConnection(stack);
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        return CoasterTrackPlacement.tryConnectSecondAnchorFromCurve(level, player, stack, pos, hand)
            ? InteractionResult.sidedSuccess(level.isClientSide)
            : InteractionResult.FAIL;
    }
}
