package dev.lorvivik.simulatedcoasters.track;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;

import org.jetbrains.annotations.Nullable;

/**
 * Pushes a changed track selection on a held stack to its player's client right away, instead of
 * waiting for the next inventory sync, so the client preview follows the server.
 */
public final class CoasterTrackHotbarSelectionSync {
    private CoasterTrackHotbarSelectionSync() {
    }

    /** anchor is the new first anchor, or null when the selection was cleared; the stack carries both. */
    public static void syncMainHand(ServerPlayer player, InteractionHand hand, @Nullable BlockPos anchor) {
        player.containerMenu.broadcastChanges();
    }
}
