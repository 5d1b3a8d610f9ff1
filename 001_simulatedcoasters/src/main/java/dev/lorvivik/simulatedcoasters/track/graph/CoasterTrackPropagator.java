package dev.lorvivik.simulatedcoasters.track.graph;

import net.minecraft.server.level.ServerLevel;

/**
 * Groups the curve writes of one placement so the coaster path graph is refreshed once for all
 * of them. The client takes the block updates of a tick's writes into its graph once, after the
 * tick (AnchorJunctionVisualRefresh), so a batch only has to run its writes.
 */
public final class CoasterTrackPropagator {
    private CoasterTrackPropagator() {
    }

    public static void runBatchUpdate(ServerLevel level, Runnable writes) {
        writes.run();
    }
}
