package dev.lorvivik.simulatedcoasters.track;

import com.simibubi.create.content.trains.track.TrackMaterial;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Recognises anchor pairs that a quarter circle (90 degrees of arc) joins exactly. No arrangement is
 * recognised in this version, so placement always falls through to the general optimizer.
 */
public final class CoasterQuarterCirclePlacement {
    private CoasterQuarterCirclePlacement() {
    }

    @Nullable
    public static CoasterAnchorBezierOptimizer.AnchorAnchorBuildResult tryBuildQuarterCircle(
            Level level, BlockPos first, BlockPos second, TrackMaterial material, boolean girder) {
        return null;
    }
}
