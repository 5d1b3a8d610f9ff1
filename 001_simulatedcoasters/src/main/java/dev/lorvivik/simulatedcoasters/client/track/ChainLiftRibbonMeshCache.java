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
 * Cached ribbon meshes of chain-lift spans, dropped when the client level unloads. A mesh belongs to
 * one curve object, so a curve the server replaces gets a new one.
 */
@OnlyIn(Dist.CLIENT)
public final class ChainLiftRibbonMeshCache {
    /** Half the chain's width, and its height above the spine so it lies on the ties. */
    private static final double HALF_WIDTH = 0.1875;
    private static final double LIFT = 0.0625;
    private static final Map<BezierConnection, Vec3[]> RIBBONS = new WeakHashMap<>();

    private ChainLiftRibbonMeshCache() {
    }

    /**
     * The ribbon along the curve in world coordinates: for each segment boundary its left edge, its
     * right edge and its up normal.
     */
    public static Vec3[] ribbon(BezierConnection bc) {
        return RIBBONS.computeIfAbsent(bc, ChainLiftRibbonMeshCache::build);
    }

    private static Vec3[] build(BezierConnection bc) {
        int segments = bc.getSegmentCount();
        Vec3[] ribbon = new Vec3[3 * (segments + 1)];
        for (int i = 0; i <= segments; i++) {
            float t = (float) i / segments;
            Vec3 spine = VecHelper.bezier(bc.starts.getFirst(), bc.starts.getSecond(),
                CoasterPeerCurveHandleLengths.controlPointWorld(bc, 0),
                CoasterPeerCurveHandleLengths.controlPointWorld(bc, 1), t);
            Vec3 tangent = CoasterBezierRailFrames.unitTangentAt(bc, t);
            Vec3 lateral = CoasterBezierRailFrames.lateralAt(bc, t, tangent, null);
            Vec3 up = tangent.cross(lateral).normalize();
            Vec3 middle = spine.add(up.scale(LIFT));
            ribbon[3 * i] = middle.subtract(lateral.scale(HALF_WIDTH));
            ribbon[3 * i + 1] = middle.add(lateral.scale(HALF_WIDTH));
            ribbon[3 * i + 2] = up;
        }
        return ribbon;
    }

    public static void clearAll() {
        RIBBONS.clear();
    }
}
