package dev.lorvivik.simulatedcoasters.track.anchor;

import net.minecraft.world.level.Level;

/**
 * Refresh of the junction visuals at anchors after their legs change. Junction visuals are
 * rebuilt with each block update in this version, so nothing is queued between ticks.
 */
public final class AnchorJunctionVisualRefresh {
    private AnchorJunctionVisualRefresh() {
    }

    public static void clientTickPost(Level level) {
    }
}
