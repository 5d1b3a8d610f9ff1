package dev.lorvivik.simulatedcoasters.track.cart;

import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.lorvivik.simulatedcoasters.track.graph.CoasterPathTrackFrame;

import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Decides whether a cart's bearing may snap to a given track hit.
 */
public final class CoasterCartRailSnapEligibility {

    private CoasterCartRailSnapEligibility() {
    }

    @Nullable
    public static CoasterPathTrackFrame.GraphHit filterHitForBearing(
            SubLevel cart, Level level, @Nullable CoasterPathTrackFrame.GraphHit hit) {
        return hit;
    }
}
