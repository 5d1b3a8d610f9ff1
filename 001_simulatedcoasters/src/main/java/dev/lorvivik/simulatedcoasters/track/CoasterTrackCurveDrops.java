package dev.lorvivik.simulatedcoasters.track;

import dev.lorvivik.simulatedcoasters.track.anchor.CoasterAnchorpointBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Track items a curve costs (and gives back when broken). Create's rule on the chord: two
 * segments per block, one item per two segments, rounded up, and at least one.
 */
public final class CoasterTrackCurveDrops {
    private CoasterTrackCurveDrops() {
    }

    public static int trackItemCostForAnchorPair(Level level, BlockPos anchorA, BlockPos anchorB) {
        return costForChord(CoasterAnchorpointBlockEntity.worldCenter(level, anchorA),
            CoasterAnchorpointBlockEntity.worldCenter(level, anchorB));
    }

    /** previewEnd is a plain block, not an anchorpoint. */
    public static int trackItemCostForPreviewEndpoints(Level level, BlockPos fromAnchor, BlockPos previewEnd) {
        return costForChord(CoasterAnchorpointBlockEntity.worldCenter(level, fromAnchor), Vec3.atCenterOf(previewEnd));
    }

    private static int costForChord(Vec3 a, Vec3 b) {
        int segments = (int) (a.distanceTo(b) * 2);
        return Math.max(1, (segments + 1) / 2);
    }
}
