package dev.lorvivik.simulatedcoasters.track;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Server view of each player's "keep neighbor legs fixed" (Alt) state, as the client last sent it
 * with {@link CoasterTrackPlacementNeighborSmoothSuppressPayload}.
 */
public final class CoasterTrackPlacementNeighborSmoothSuppress {
    private static final Set<UUID> SUPPRESSING = ConcurrentHashMap.newKeySet();

    private CoasterTrackPlacementNeighborSmoothSuppress() {
    }

    public static boolean isSuppress(UUID player) {
        return SUPPRESSING.contains(player);
    }

    static void setSuppress(UUID player, boolean suppress) {
        if (suppress) {
            SUPPRESSING.add(player);
        } else {
            SUPPRESSING.remove(player);
        }
    }
}
