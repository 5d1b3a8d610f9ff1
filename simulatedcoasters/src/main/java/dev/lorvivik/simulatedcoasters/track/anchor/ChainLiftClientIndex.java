package dev.lorvivik.simulatedcoasters.track.anchor;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;

/**
 * Client index of chain-lift spans: for each anchor received, the peers whose leg has a chain lift.
 */
public final class ChainLiftClientIndex {
    private static final Map<BlockPos, Set<BlockPos>> LIFT_PEERS_BY_ANCHOR = new HashMap<>();

    private ChainLiftClientIndex() {
    }

    public static void update(BlockPos anchor, Set<BlockPos> liftPeers) {
        LIFT_PEERS_BY_ANCHOR.put(anchor, Set.copyOf(liftPeers));
    }

    public static Map<BlockPos, Set<BlockPos>> liftPeersByAnchor() {
        return LIFT_PEERS_BY_ANCHOR;
    }

    /** Called when the client level unloads. */
    public static void clearAll() {
        LIFT_PEERS_BY_ANCHOR.clear();
    }
}
