package dev.lorvivik.simulatedcoasters.track.cart;

import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.lorvivik.simulatedcoasters.track.graph.CoasterPathTrackFrame;

import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Decides whether a cart's bearing may snap to a given track hit.
 */
public final class CoasterCartRailSnapEligibility {
    private static final double MIN_ALONG_DOT = 0.5;

    private CoasterCartRailSnapEligibility() {
    }

    /** The hit, unless the cart's front (where its wheels roll) is over 60 degrees off the track's direction. */
    @Nullable
    public static CoasterPathTrackFrame.GraphHit filterHitForBearing(
            SubLevel cart, Level level, @Nullable CoasterPathTrackFrame.GraphHit hit) {
        if (hit == null) {
            return null;
        }
        CoasterPathTrackFrame.TrackBasis basis = CoasterCartTrackSnap.trackBasis(level, hit);
        boolean along = basis == null
                || Math.abs(CoasterCartTrackSnap.cartAxis(cart, 0, 0, -1).dot(basis.forward())) >= MIN_ALONG_DOT;
        return along ? hit : null;
    }
}
