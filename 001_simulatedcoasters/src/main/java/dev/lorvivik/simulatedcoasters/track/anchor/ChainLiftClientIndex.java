package dev.lorvivik.simulatedcoasters.track.anchor;

/**
 * Client index of chain-lift spans between anchors. No chain lifts are synced in this version, so
 * the index stays empty.
 */
public final class ChainLiftClientIndex {
    private ChainLiftClientIndex() {
    }

    /** Called when the client level unloads. */
    public static void clearAll() {
    }
}
