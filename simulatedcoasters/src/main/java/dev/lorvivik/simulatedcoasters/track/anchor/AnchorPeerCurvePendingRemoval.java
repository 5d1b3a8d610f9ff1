package dev.lorvivik.simulatedcoasters.track.anchor;

import com.simibubi.create.content.trains.track.BezierConnection;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import org.jetbrains.annotations.Nullable;

/**
 * Client-side record of anchor curves whose removal was requested but not yet confirmed by the
 * server, so outlines can hide them at once. The server's block update replaces the anchor's
 * curve objects, which ends the wait.
 */
public final class AnchorPeerCurvePendingRemoval {
    private static final Set<BezierConnection> PENDING = Collections.newSetFromMap(new WeakHashMap<>());

    private AnchorPeerCurvePendingRemoval() {
    }

    public static void markPending(BezierConnection curve) {
        PENDING.add(curve);
    }

    public static boolean isPending(@Nullable BezierConnection curve) {
        return PENDING.contains(curve);
    }

    /** Called when the client level unloads. */
    public static void clear() {
        PENDING.clear();
    }
}
