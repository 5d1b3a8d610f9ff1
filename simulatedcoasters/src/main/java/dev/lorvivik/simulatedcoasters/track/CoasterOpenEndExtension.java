package dev.lorvivik.simulatedcoasters.track;

import com.simibubi.create.content.trains.track.BezierConnection;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Straight rail stub past an open curve end: the track runs on through its anchor's block to the
 * block's face instead of stopping at the anchor's center.
 */
public final class CoasterOpenEndExtension {
    private CoasterOpenEndExtension() {
    }

    /** Length in blocks of the stub at the curve's first end (atStart) or its second, out along the track. */
    public static float extensionBlocksForCurveEndpoint(Level level, BezierConnection bc, boolean atStart) {
        BlockPos anchor = atStart ? bc.bePositions.getFirst() : bc.bePositions.getSecond();
        Vec3 inBlock = (atStart ? bc.starts.getFirst() : bc.starts.getSecond()).subtract(Vec3.atLowerCornerOf(anchor));
        Vec3 out = (atStart ? bc.axes.getFirst() : bc.axes.getSecond()).normalize().scale(-1);
        double[] from = { inBlock.x, inBlock.y, inBlock.z };
        double[] dir = { out.x, out.y, out.z };
        double exit = Double.POSITIVE_INFINITY;
        for (int i = 0; i < 3; i++) {
            if (Math.abs(dir[i]) > 1e-9) {
                exit = Math.min(exit, ((dir[i] > 0 ? 1 : 0) - from[i]) / dir[i]);
            }
        }
        return exit == Double.POSITIVE_INFINITY ? 0f : (float) Math.max(0, exit);
    }
}
