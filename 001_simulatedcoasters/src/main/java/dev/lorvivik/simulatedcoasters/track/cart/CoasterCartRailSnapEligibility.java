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

    /**
     * The hit, or null when the cart stands across the track: its wheels roll along its front axis, so that axis
     * must lie within 60 degrees of the track's direction, either way round.
     */
    @Nullable
    public static CoasterPathTrackFrame.GraphHit filterHitForBearing(
            SubLevel cart, Level level, @Nullable CoasterPathTrackFrame.GraphHit hit) {
        if (hit == null) {
            return null;
        }
        CoasterPathTrackFrame.TrackBasis basis = CoasterCartTrackSnap.trackBasis(level, hit);
        boolean along = basis != null
                && Math.abs(CoasterCartTrackSnap.cartAxis(cart, 0, 0, -1).dot(basis.forward())) >= MIN_ALONG_DOT;
        return along ? hit : null;
    }
}
