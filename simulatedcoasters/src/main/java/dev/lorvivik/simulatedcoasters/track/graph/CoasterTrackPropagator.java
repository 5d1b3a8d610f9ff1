package dev.lorvivik.simulatedcoasters.track.graph;

import net.minecraft.server.level.ServerLevel;

/**
 * Groups the curve writes of one placement so the coaster path graph is refreshed once for all
 * of them. The client rebuilds its graph from the anchors' curves once per client tick, so the
 * block updates of all of a batch's writes are taken in together and a batch only has to run them.
 */
public final class CoasterTrackPropagator {
    private CoasterTrackPropagator() {
    }

    public static void runBatchUpdate(ServerLevel level, Runnable writes) {
        writes.run();
    }
}
