package dev.lorvivik.simulatedcoasters.track;

import com.simibubi.create.content.trains.track.BezierConnection;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Handle lengths of coaster curves, per end, kept beside the curves (a BezierConnection has no
 * field for them). A curve without set lengths uses Create's own handle length at both ends.
 * Curves are never changed, only replaced, so lengths are keyed by the curve object and passed on
 * to each replacement.
 */
public final class CoasterPeerCurveHandleLengths {
    private static final Map<BezierConnection, float[]> LENGTHS = Collections.synchronizedMap(new WeakHashMap<>());

    private CoasterPeerCurveHandleLengths() {
    }

    /** Lengths at the curve's first and second end. */
    public static void setHandleLengths(BezierConnection bc, float first, float second) {
        LENGTHS.put(bc, new float[] { first, second });
    }

    /** The lengths set for the curve (first end, second end), or null when it uses Create's. */
    @Nullable
    public static float[] storedHandleLengths(BezierConnection bc) {
        return LENGTHS.get(bc);
    }

    /** The replacement keeps the replaced curve's lengths, matched by anchor, since it may be the mirror. */
    public static void carryLengthsToReplacement(BezierConnection old, BezierConnection replacement) {
        copyByAnchor(old, replacement);
    }

    /** Both curves are the same edge, maybe in opposite orientations. */
    public static void copyEdgeLengths(BezierConnection from, BezierConnection to) {
        copyByAnchor(from, to);
    }

    /** Inner control point at end 0 (first) or 1 (second): the start plus the unit axis times the handle length. */
    public static Vec3 controlPointWorld(BezierConnection bc, int end) {
        Vec3 start = end == 0 ? bc.starts.getFirst() : bc.starts.getSecond();
        Vec3 axis = end == 0 ? bc.axes.getFirst() : bc.axes.getSecond();
        float[] lengths = LENGTHS.get(bc);
        return start.add(axis.normalize().scale(lengths != null ? lengths[end] : bc.getHandleLength()));
    }

    private static void copyByAnchor(BezierConnection from, BezierConnection to) {
        float[] lengths = LENGTHS.get(from);
        if (lengths == null || from == to) {
            return;
        }
        boolean swapped = !from.bePositions.getFirst().equals(to.bePositions.getFirst());
        setHandleLengths(to, lengths[swapped ? 1 : 0], lengths[swapped ? 0 : 1]);
    }
}
