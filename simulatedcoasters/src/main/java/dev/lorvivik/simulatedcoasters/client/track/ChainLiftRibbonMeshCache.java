/*
 * Builds and keeps per-curve chain ribbon quads for the span renderer, keyed weakly by the curve
 * object.
 */
package dev.lorvivik.simulatedcoasters.client.track;

import com.simibubi.create.content.trains.track.BezierConnection;

import dev.lorvivik.simulatedcoasters.track.CoasterBezierRailFrames;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Cached ribbon meshes of chain-lift spans, dropped when the client level unloads; a replaced curve gets a new one.
 */
@OnlyIn(Dist.CLIENT)
public final class ChainLiftRibbonMeshCache {
    /**
     * 3/16 either side of the spine, so the ribbon is 6/16 of a block wide.
     */
    private static final double HALF_WIDTH = 0.1875;
    private static final Map<BezierConnection, Vec3[][]> RIBBONS = new WeakHashMap<>();

    private ChainLiftRibbonMeshCache() {
    }

    /** A quad per segment, just above the spine: four corners, then the normal. */
    public static Vec3[][] ribbon(BezierConnection bc) {
        return RIBBONS.computeIfAbsent(bc, ChainLiftRibbonMeshCache::build);
    }

    private static Vec3[][] build(BezierConnection bc) {
        int segments = bc.getSegmentCount();
        // Segment count plus one cross-sections, each consecutive pair making one quad: 4 segments
        // give 5 sections and 4 quads.
        Vec3[][] quads = new Vec3[segments][];
        Vec3[] previous = null;
        for (int i = 0; i <= segments; i++) {
            float t = bc.getSegmentT(i);
            Vec3 tangent = CoasterBezierRailFrames.unitTangentAt(bc, t);
            Vec3 lateral = CoasterBezierRailFrames.lateralAt(bc, t, tangent, null).scale(HALF_WIDTH);
            // Normal of the plane of tangent and lateral, used both to lift the ribbon 1/16 off
            // the spine and as the quad normal.
            Vec3 up = tangent.cross(lateral).normalize();
            Vec3 middle = CoasterBezierRailFrames.spinePoint(bc, i).add(up.scale(1 / 16d));
            Vec3[] edge = {middle.subtract(lateral), middle.add(lateral)};
            if (previous != null) {
                // Corners go previous left, previous right, this right, this left, running around
                // the quad.
                quads[i - 1] = new Vec3[] {previous[0], previous[1], edge[1], edge[0], up};
            }
            previous = edge;
        }
        return quads;
    }

    public static void clearAll() {
        RIBBONS.clear();
    }
}
