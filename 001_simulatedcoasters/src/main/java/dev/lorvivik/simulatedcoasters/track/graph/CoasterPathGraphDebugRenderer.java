package dev.lorvivik.simulatedcoasters.track.graph;

import java.util.List;

import net.minecraft.world.phys.Vec3;

/**
 * Result of the last path-continuity debug trace. No trace is run in this version, so there is
 * never a highlighted edge or a traced end.
 */
public final class CoasterPathGraphDebugRenderer {
    private CoasterPathGraphDebugRenderer() {
    }

    public static int getLastContinuityHighlightEdgeCount() {
        return 0;
    }

    public static List<Vec3> getLastContinuityTraceEndpointWorldPositions() {
        return List.of();
    }
}
