package dev.lorvivik.simulatedcoasters.track;

import com.simibubi.create.content.trains.track.BezierConnection;

import net.minecraft.world.phys.Vec3;

/**
 * Handle lengths of coaster curves. Every curve uses Create's own handle length at both ends in
 * this version (no per-end lengths are edited or stored), so control points agree with the
 * curve's iterator and replacements have nothing to carry over.
 */
public final class CoasterPeerCurveHandleLengths {
    private CoasterPeerCurveHandleLengths() {
    }

    public static void carryLengthsToReplacement(BezierConnection old, BezierConnection replacement) {
    }

    public static void copyEdgeLengths(BezierConnection from, BezierConnection to) {
    }

    /** Inner control point at end 0 (first) or 1 (second): the start plus the unit axis times the handle length. */
    public static Vec3 controlPointWorld(BezierConnection bc, int end) {
        Vec3 start = end == 0 ? bc.starts.getFirst() : bc.starts.getSecond();
        Vec3 axis = end == 0 ? bc.axes.getFirst() : bc.axes.getSecond();
        return start.add(axis.normalize().scale(bc.getHandleLength()));
    }
}
