package dev.lorvivik.simulatedcoasters.client.rivet;

import net.minecraft.client.multiplayer.ClientLevel;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.jetbrains.annotations.Nullable;

/**
 * Client animation of freshly placed rivets. Placed rivets do not exist yet, so there is nothing
 * to animate and both hooks do nothing.
 */
@OnlyIn(Dist.CLIENT)
public final class RivetPlacementAnimationClient {
    private RivetPlacementAnimationClient() {
    }

    /** Called every client tick, with null while there is no client level. */
    public static void clientTick(@Nullable ClientLevel level) {
    }

    /** Called when the client level unloads. */
    public static void clearAll() {
    }
}
