package dev.lorvivik.simulatedcoasters.track;

import com.simibubi.create.content.trains.track.TrackMaterial;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Recognises anchor pairs that a full circular loop (360 degrees of arc) joins exactly. No arrangement is
 * recognised in this version, so placement always falls through to the general optimizer.
 */
public final class CoasterCircularLoopPlacement {
    private CoasterCircularLoopPlacement() {
    }

    @Nullable
    public static CoasterAnchorBezierOptimizer.AnchorAnchorBuildResult tryBuildCircularLoop(
            Level level, BlockPos first, BlockPos second, TrackMaterial material, boolean girder) {
        return null;
    }
}
