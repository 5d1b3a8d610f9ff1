/*
 * Builds a path graph from six straight edges: a triangle L1-L2-L3, and three branches meeting at
 * J. It checks that connectedEdgeIndices gathers a whole component from any anchor in it. It also
 * checks that the endpoint helpers report no open end for the loop and one end at each branch tip
 * of the junction.
 */
package dev.lorvivik.simulatedcoasters.track.graph;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.simibubi.create.content.trains.track.BezierConnection;
import com.simibubi.create.content.trains.track.TrackMaterial;

import java.util.List;
import java.util.Set;

import net.createmod.catnip.data.Couple;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** The trace rules: a closed loop has no open end, and a junction's branches are traced together to their ends. */
class CoasterPathGraphTest {
    static final BlockPos L1 = new BlockPos(0, 0, 0), L2 = new BlockPos(8, 0, 0), L3 = new BlockPos(0, 0, 8);
    static final BlockPos J = new BlockPos(20, 0, 0), N = new BlockPos(20, 0, -8), E = new BlockPos(28, 0, 0),
            S = new BlockPos(20, 0, 8);

    /**
     * Builds a straight connection between the two block centres, with each end's axis pointing
     * into the curve and an upright normal at both ends.
     */
    static CoasterPathEdge edge(BlockPos a, BlockPos b) {
        Vec3 sa = Vec3.atCenterOf(a), sb = Vec3.atCenterOf(b), axis = sb.subtract(sa).normalize(), up = new Vec3(0, 1, 0);
        return new CoasterPathEdge(a, b, new BezierConnection(Couple.create(a, b), Couple.create(sa, sb),
                Couple.create(axis, axis.scale(-1)), Couple.create(up, up), true, false, TrackMaterial.ANDESITE));
    }

    @Test
    void closedLoopHasNoEndsAndJunctionEndsAtItsThreeBranches() {
        CoasterPathGraph graph = new CoasterPathGraph(List.of(edge(L1, L2), edge(L2, L3), edge(L3, L1),
                edge(J, N), edge(E, J), edge(J, S)));

        Set<Integer> loop = graph.connectedEdgeIndices(L2);
        assertEquals(Set.of(0, 1, 2), loop);
        assertEquals(List.of(), CoasterPathTraceEndpoints.pathOpenEndRefs(null, graph, loop));

        // Starting from a branch tip still reaches the other branches, including the edge from E,
        // which runs toward the junction.
        Set<Integer> junction = graph.connectedEdgeIndices(N);
        assertEquals(Set.of(3, 4, 5), junction);
        // The tips come back in the order of their edges, indices 3 to 5.
        assertEquals(List.of(Vec3.atCenterOf(N), Vec3.atCenterOf(E), Vec3.atCenterOf(S)),
                CoasterPathTraceEndpoints.pathEndpointWorldPositions(null, graph, junction));
    }
}
