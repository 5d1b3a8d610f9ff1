package dev.lorvivik.simulatedcoasters.track;

import java.util.UUID;

/**
 * Server view of each player's "keep neighbor legs fixed" (Alt) state. Clients do not send it in
 * this version, so neighbor smoothing is never suppressed on the server.
 */
public final class CoasterTrackPlacementNeighborSmoothSuppress {
    private CoasterTrackPlacementNeighborSmoothSuppress() {
    }

    public static boolean isSuppress(UUID player) {
        return false;
    }
}
