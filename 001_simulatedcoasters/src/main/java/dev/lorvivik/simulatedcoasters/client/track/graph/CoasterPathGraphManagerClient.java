package dev.lorvivik.simulatedcoasters.client.track.graph;

import dev.lorvivik.simulatedcoasters.track.graph.CoasterPathGraph;

import net.minecraft.client.multiplayer.ClientLevel;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * The client's coaster path graph of a level. Never returns null: a level without track has the
 * empty graph.
 */
@OnlyIn(Dist.CLIENT)
public final class CoasterPathGraphManagerClient {

    private CoasterPathGraphManagerClient() {
    }

    /** Refreshes the cached graphs once per client tick. */
    public static void clientTick() {
    }

    public static CoasterPathGraph get(ClientLevel level) {
        return CoasterPathGraph.EMPTY;
    }
}
