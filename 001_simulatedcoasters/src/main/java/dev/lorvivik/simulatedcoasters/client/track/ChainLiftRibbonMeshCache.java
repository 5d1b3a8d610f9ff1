package dev.lorvivik.simulatedcoasters.client.track;

import com.simibubi.create.content.trains.track.BezierConnection;

import dev.lorvivik.simulatedcoasters.track.CoasterBezierRailFrames;
import dev.lorvivik.simulatedcoasters.track.CoasterPeerCurveHandleLengths;

import java.util.Map;
import java.util.WeakHashMap;

import net.createmod.catnip.math.VecHelper;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Cached ribbon meshes of chain-lift spans, dropped when the client level unloads. A mesh belongs to one curve
 * object, so a curve the server replaces gets a new one.
 */
@OnlyIn(Dist.CLIENT)
public final class ChainLiftRibbonMeshCache {
    /** Half the chain's width, and how far above the spine it lies, on the ties. */
    private static final double HALF_WIDTH = 0.1875;
    private static final double LIFT = 0.0625;
    private static final Map<BezierConnection, Vec3[][]> RIBBONS = new WeakHashMap<>();

    private ChainLiftRibbonMeshCache() {
    }

    /** One world-space quad per curve segment: four corners, then the normal. */
    public static Vec3[][] ribbon(BezierConnection bc) {
        return RIBBONS.computeIfAbsent(bc, ChainLiftRibbonMeshCache::build);
    }

    private static Vec3[][] build(BezierConnection bc) {
        int segments = bc.getSegmentCount();
        Vec3[][] quads = new Vec3[segments][];
        Vec3[] previous = null;
        for (int i = 0; i <= segments; i++) {
            float t = (float) i / segments;
            Vec3 tangent = CoasterBezierRailFrames.unitTangentAt(bc, t);
            Vec3 lateral = CoasterBezierRailFrames.lateralAt(bc, t, tangent, null).scale(HALF_WIDTH);
            Vec3 up = tangent.cross(lateral).normalize();
            Vec3 middle = VecHelper.bezier(bc.starts.getFirst(), bc.starts.getSecond(),
                CoasterPeerCurveHandleLengths.controlPointWorld(bc, 0),
                CoasterPeerCurveHandleLengths.controlPointWorld(bc, 1), t).add(up.scale(LIFT));
            Vec3[] edge = {middle.subtract(lateral), middle.add(lateral)};
            if (previous != null) {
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
