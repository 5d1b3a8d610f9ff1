/*
 * Handles main-hand right-clicks made while holding a red balloon. It first checks that the
 * clicked block can host a balloon. If it can, the event is cancelled on both sides. On the server
 * only, the spawner is asked to attach a balloon; on success one item is consumed outside creative
 * mode, the arm swings, a wool sound plays at the host anchor and the attachment is logged. An
 * invalid host or a null spawner result produces an action-bar message instead.
 */
package dev.lorvivik.simulatedcoasters.balloon;

import dev.lorvivik.simulatedcoasters.SimulatedCoasters;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

import org.joml.Vector3d;

/** Attaches a balloon when a sub-level host block is right-clicked with a red balloon. */
public final class BalloonAttachInteraction {
    private BalloonAttachInteraction() {
    }

    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // The right-click event fires once per hand, so skipping the off hand keeps one click from
        // being handled twice.
        if (event.getHand() != InteractionHand.MAIN_HAND) return;

        Player player = event.getEntity();
        ItemStack stack = player.getMainHandItem();
        if (!stack.is(SimulatedCoasters.RED_BALLOON)) return;

        Level level = player.level();
        // An invalid host returns without cancelling, so the normal block or item interaction
        // still runs; only the server sends the gray hint.
        if (!BalloonPlacement.isValidHost(level, event.getPos())) {
            if (!level.isClientSide() && player instanceof ServerPlayer serverPlayer) {
                serverPlayer.displayClientMessage(Component.translatable(
                        "simulatedcoasters.balloon.must_attach_to_sublevel").withStyle(ChatFormatting.GRAY), true);
            }
            return;
        }

        // Cancelling before the server-only guard means the client also suppresses the vanilla
        // interaction.
        event.setCanceled(true);
        if (level.isClientSide() || !(player instanceof ServerPlayer serverPlayer)
                || !(level instanceof ServerLevel sl)) {
            return;
        }

        var placed = BalloonSpawner.tryAttach(sl, event.getPos());
        if (placed == null) {
            serverPlayer.displayClientMessage(Component.translatable(
                    "simulatedcoasters.balloon.attach_failed").withStyle(ChatFormatting.RED), true);
            return;
        }

        // Creative-mode players keep the balloon item.
        if (!serverPlayer.getAbilities().instabuild) {
            stack.shrink(1);
        }
        serverPlayer.swing(InteractionHand.MAIN_HAND, true);

        // A null host key skips the sound, and the log line then falls back to the clicked world
        // position.
        var hostKey = BalloonHostKey.of(sl, event.getPos());
        Vector3d soundPos = hostKey != null
                ? BalloonPlacement.hostAnchorWorld(
                BalloonPlacement.resolveHostSub(sl, hostKey.hostSubLevelId()), hostKey.cell())
                : null;
        if (soundPos != null) {
            sl.playSound(null, BlockPos.containing(soundPos.x, soundPos.y, soundPos.z),
                    SoundEvents.WOOL_PLACE, SoundSource.BLOCKS, 0.8f, 1.1f);
        }
        SimulatedCoasters.LOGGER.info("[balloon] attached {} to host plot cell {}",
                placed.getUniqueId(), hostKey != null ? hostKey.cell() : event.getPos());
    }
}
