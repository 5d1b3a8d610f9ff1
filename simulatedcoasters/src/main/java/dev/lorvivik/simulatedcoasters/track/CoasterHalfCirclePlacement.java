package dev.lorvivik.simulatedcoasters.track;

import com.simibubi.create.content.trains.track.TrackMaterial;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Recognises anchor pairs that a half circle (180 degrees of arc) joins exactly: both hubs can
 * take the same axis and the chord, the circle's diameter, is perpendicular to it (a U-turn).
 */
public final class CoasterHalfCirclePlacement {
    /** 4/3 tan(theta / 4) per unit radius for theta = 180 degrees. */
    private static final double HALF_HANDLE_PER_RADIUS = 4 / 3d;

    private CoasterHalfCirclePlacement() {
    }

    /** Null when no half circle fits, or when it could turn either way (two free hubs). */
    @Nullable
    public static CoasterAnchorBezierOptimizer.AnchorAnchorBuildResult tryBuildHalfCircle(
            Level level, BlockPos first, BlockPos second, TrackMaterial material, boolean girder) {
        Vec3 chord = CoasterQuarterCirclePlacement.chord(level, first, second);
        List<Vec3> axes = CoasterQuarterCirclePlacement.hubAxes(level, first, second).stream()
            .filter(a -> Math.abs(a.dot(chord)) < 1e-6 * chord.length()
                && CoasterQuarterCirclePlacement.hubAxes(level, second, first).stream().anyMatch(b -> b.dot(a) > 1 - 1e-6))
            .toList();
        if (axes.size() != 1) {
            return null;
        }
        Vec3 axis = axes.get(0);
        return new CoasterAnchorBezierOptimizer.AnchorAnchorBuildResult(CoasterQuarterCirclePlacement.arc(level, first,
            second, axis, axis, chord.length() / 2 * HALF_HANDLE_PER_RADIUS, material, girder), List.of(), null);
    }
}
