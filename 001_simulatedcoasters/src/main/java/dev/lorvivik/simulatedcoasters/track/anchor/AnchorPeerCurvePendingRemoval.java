package dev.lorvivik.simulatedcoasters.track.anchor;

import com.simibubi.create.content.trains.track.BezierConnection;

import org.jetbrains.annotations.Nullable;

/**
 * Client-side record of anchor curves whose removal was requested but not yet confirmed by the
 * server, so outlines can hide them at once. Curves are only removed by the server's block update
 * in this version, so none is ever pending.
 */
public final class AnchorPeerCurvePendingRemoval {
    private AnchorPeerCurvePendingRemoval() {
    }

    public static boolean isPending(@Nullable BezierConnection curve) {
        return false;
    }

    /** Called when the client level unloads. */
    public static void clear() {
    }
}
