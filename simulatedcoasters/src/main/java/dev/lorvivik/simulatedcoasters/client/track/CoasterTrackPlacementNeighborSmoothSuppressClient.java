package dev.lorvivik.simulatedcoasters.client.track;

import com.simibubi.create.AllKeys;

import dev.lorvivik.simulatedcoasters.track.CoasterTrackPlacementNeighborSmoothSuppressPayload;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Holding Alt while placing coaster track keeps the neighbouring legs as they are instead of
 * smoothing them together with the new curve.
 */
@OnlyIn(Dist.CLIENT)
public final class CoasterTrackPlacementNeighborSmoothSuppressClient {
    /** The state the server last got; null while there is no player, so a new session is told again. */
    private static Boolean sentSuppress;

    private CoasterTrackPlacementNeighborSmoothSuppressClient() {
    }

    /**
     * Reads the key directly in this method: the VR compat mod redirects this exact call.
     */
    public static boolean isSuppressNeighborSmoothing() {
        return AllKeys.altDown();
    }

    /** Hands the suppress state to the server whenever it changes, since the server builds the committed curve. */
    public static void clientTick(Minecraft mc) {
        if (mc.player == null) {
            sentSuppress = null;
            return;
        }
        boolean suppress = isSuppressNeighborSmoothing();
        if (sentSuppress == null || sentSuppress != suppress) {
            PacketDistributor.sendToServer(new CoasterTrackPlacementNeighborSmoothSuppressPayload(suppress));
            sentSuppress = suppress;
        }
    }
}
