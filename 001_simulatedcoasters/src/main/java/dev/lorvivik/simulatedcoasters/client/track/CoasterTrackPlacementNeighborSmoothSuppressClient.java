package dev.lorvivik.simulatedcoasters.client.track;

import com.simibubi.create.AllKeys;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Holding Alt while placing coaster track keeps the neighbouring legs as they are instead of
 * smoothing them together with the new curve.
 */
@OnlyIn(Dist.CLIENT)
public final class CoasterTrackPlacementNeighborSmoothSuppressClient {

    private CoasterTrackPlacementNeighborSmoothSuppressClient() {
    }

    /**
     * Reads the key directly in this method: the VR compat mod redirects this exact call.
     */
    public static boolean isSuppressNeighborSmoothing() {
        return AllKeys.altDown();
    }

    /** Per-tick hook for handing the suppress state to the server. */
    public static void clientTick(Minecraft mc) {
    }
}
