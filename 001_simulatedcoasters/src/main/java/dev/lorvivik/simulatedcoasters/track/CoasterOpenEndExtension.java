package dev.lorvivik.simulatedcoasters.track;

import com.simibubi.create.content.trains.track.BezierConnection;

import net.minecraft.world.level.Level;

/**
 * Straight rail stub past an open curve end. Open ends get no stub in this version.
 */
public final class CoasterOpenEndExtension {
    private CoasterOpenEndExtension() {
    }

    /** Length in blocks of the stub at the curve's first end (atStart) or its second. */
    public static float extensionBlocksForCurveEndpoint(Level level, BezierConnection bc, boolean atStart) {
        return 0f;
    }
}
