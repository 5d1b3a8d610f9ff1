package dev.lorvivik.simulatedcoasters.track;

import dev.lorvivik.simulatedcoasters.SimulatedCoasters;
import dev.lorvivik.simulatedcoasters.track.anchor.CoasterAnchorpointBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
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

    /** Gives back what the curve between the two anchors cost, dropped halfway along it. */
    public static void dropTrackItemsForAnchorPair(Level level, BlockPos anchorA, BlockPos anchorB) {
        Vec3 middle = CoasterAnchorpointBlockEntity.worldCenter(level, anchorA)
            .add(CoasterAnchorpointBlockEntity.worldCenter(level, anchorB)).scale(0.5);
        ItemStack items = new ItemStack(SimulatedCoasters.COASTER_TRACK.get(),
            trackItemCostForAnchorPair(level, anchorA, anchorB));
        level.addFreshEntity(new ItemEntity(level, middle.x, middle.y, middle.z, items));
    }

    private static int costForChord(Vec3 a, Vec3 b) {
        int segments = (int) (a.distanceTo(b) * 2);
        return Math.max(1, (segments + 1) / 2);
    }
}
