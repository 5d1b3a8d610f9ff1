/*
 * Handles sneaking right-clicks with a Create wrench on a balloon cell. The event is cancelled on
 * both sides so normal block use never runs; then, on the server only, the balloon is looked up,
 * removed through BalloonRemoval.safelyRemove, and, unless the player has instant build, one red
 * balloon item is given back.
 */
package dev.lorvivik.simulatedcoasters.balloon;

import com.simibubi.create.AllItems;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.lorvivik.simulatedcoasters.SimulatedCoasters;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Wrench (shift + right-click) on a balloon plot cell returns the balloon item and removes the sub-level.
 */
public final class BalloonWrenchPickupInteraction {
    private BalloonWrenchPickupInteraction() {
    }

    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        Player player = event.getEntity();
        if (!player.isShiftKeyDown()) {
            return;
        }

        ItemStack stack = player.getItemInHand(event.getHand());
        if (!AllItems.WRENCH.isIn(stack)) {
            return;
        }

        Level level = event.getLevel();
        if (!BalloonResolve.targetsBalloonCell(level, event.getPos())) {
            return;
        }

        // Cancelled before the side check, so the client also reports success and skips the normal
        // interaction.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);

        if (level.isClientSide() || !(player instanceof ServerPlayer serverPlayer) || !(level instanceof ServerLevel serverLevel)) {
            return;
        }

        ServerSubLevel balloon = BalloonResolve.findBalloonAt(serverLevel, event.getPos());
        if (balloon == null) {
            return;
        }

        // False means the balloon was already gone or mid-removal, so no item is handed out and
        // none is duplicated.
        if (!BalloonRemoval.safelyRemove(serverLevel, balloon)) {
            return;
        }

        if (!serverPlayer.getAbilities().instabuild) {
            ItemStack balloonItem = new ItemStack(SimulatedCoasters.RED_BALLOON.get());
            // When the inventory has no room the item is dropped at the player instead.
            if (!serverPlayer.getInventory().add(balloonItem)) {
                serverPlayer.drop(balloonItem, false);
            }
        }

        serverPlayer.swing(event.getHand(), true);
    }
}
