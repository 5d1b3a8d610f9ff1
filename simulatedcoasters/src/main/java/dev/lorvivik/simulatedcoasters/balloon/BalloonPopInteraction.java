/*
 * Event handlers that stop players from hitting or building into balloon cells and pop the balloon
 * instead. Left clicks on a balloon cell are cancelled. Right clicks or item uses with a block
 * item that target a balloon cell, either directly or through the clicked face, are cancelled with
 * FAIL. Block placements that land inside a balloon are cancelled. Cancellation happens on both
 * sides, while popping goes through BalloonRemoval on the server only. Public overloads taking a
 * BlockHitResult let other callers reuse the same test and pop.
 */
package dev.lorvivik.simulatedcoasters.balloon;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.entity.player.UseItemOnBlockEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

import org.jetbrains.annotations.Nullable;

/** Pops balloon sub-levels when players hit or build on their balloon cell. */
public final class BalloonPopInteraction {
    private BalloonPopInteraction() {
    }

    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        // Only the main hand is handled, so one left click pops at most once.
        if (event.getHand() != InteractionHand.MAIN_HAND) return;
        if (!BalloonResolve.targetsBalloonCell(event.getLevel(), event.getPos())) return;
        // Cancelling before the server check also stops breaking progress on the client.
        event.setCanceled(true);
        if (event.getLevel() instanceof ServerLevel serverLevel) {
            popAt(serverLevel, event.getPos());
        }
    }

    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!blockBuildOnBalloon(event.getLevel(), event.getPos(), event.getFace(), event.getItemStack())) {
            return;
        }
        event.setCanceled(true);
        // FAIL reports the click as unsuccessful, so no further handling treats it as consumed.
        event.setCancellationResult(InteractionResult.FAIL);
        if (event.getLevel() instanceof ServerLevel serverLevel) {
            popForBuildAttempt(serverLevel, event.getPos(), event.getFace());
        }
    }

    public static void onUseItemOnBlock(UseItemOnBlockEvent event) {
        // Acting only in the first phase means the cancel comes before the block's own use and the
        // later item-use phase.
        if (event.getUsePhase() != UseItemOnBlockEvent.UsePhase.ITEM_BEFORE_BLOCK) return;
        if (!blockBuildOnBalloon(event.getLevel(), event.getPos(), event.getFace(), event.getItemStack())) return;
        event.cancelWithResult(ItemInteractionResult.FAIL);
        if (event.getLevel() instanceof ServerLevel serverLevel) {
            popForBuildAttempt(serverLevel, event.getPos(), event.getFace());
        }
    }

    public static void onBlockPlaced(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        // A placement at any position belonging to a balloon sub-level is cancelled and pops that
        // balloon.
        ServerSubLevel balloon = BalloonResolve.findBalloonAt(level, event.getPos());
        if (balloon == null) return;
        event.setCanceled(true);
        BalloonRemoval.pop(level, balloon);
    }

    /**
     * Hit-result overloads unpack the position and face so other callers get the same test and pop
     * as the events.
     */
    public static boolean blockBuildOnBalloon(Level level, BlockHitResult hit, ItemStack stack) {
        return blockBuildOnBalloon(level, hit.getBlockPos(), hit.getDirection(), stack);
    }

    public static void handleBuildOnBalloon(ServerLevel level, BlockHitResult hit) {
        popForBuildAttempt(level, hit.getBlockPos(), hit.getDirection());
    }

    public static boolean blockBuildOnBalloon(Level level, BlockPos clicked, @Nullable Direction face,
                                               ItemStack stack) {
        // Only non-empty block-item stacks count. The clicked cell is checked first, then its
        // neighbour across the face: clicking the top face of a block under a balloon tests
        // clicked.relative(UP). A null face checks only the clicked cell.
        if (!attemptsToBuildOn(stack)) return false;
        if (BalloonResolve.targetsBalloonCell(level, clicked)) return true;
        return face != null && BalloonResolve.targetsBalloonCell(level, clicked.relative(face));
    }

    private static void popAt(ServerLevel level, BlockPos pos) {
        ServerSubLevel balloon = BalloonResolve.findBalloonAt(level, pos);
        if (balloon != null) {
            BalloonRemoval.pop(level, balloon);
        }
    }

    private static void popForBuildAttempt(ServerLevel level, BlockPos clicked, @Nullable Direction face) {
        ServerSubLevel balloon = findBalloonForBuildAttempt(level, clicked, face);
        if (balloon != null) {
            BalloonRemoval.pop(level, balloon);
        }
    }

    @Nullable
    private static ServerSubLevel findBalloonForBuildAttempt(ServerLevel level, BlockPos clicked,
                                                             @Nullable Direction face) {
        // The lookup uses the same order as the test. If neither lookup finds a balloon, the event
        // stays cancelled but nothing pops.
        ServerSubLevel balloon = BalloonResolve.findBalloonAt(level, clicked);
        if (balloon != null) return balloon;
        if (face == null) return null;
        return BalloonResolve.findBalloonAt(level, clicked.relative(face));
    }

    private static boolean attemptsToBuildOn(ItemStack stack) {
        if (stack.isEmpty()) return false;
        return stack.getItem() instanceof BlockItem;
    }
}
