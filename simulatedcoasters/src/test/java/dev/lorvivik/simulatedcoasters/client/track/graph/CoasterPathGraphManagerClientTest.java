/*
 * Checks the client's coaster path graph, built from curves strung A-B-C, with the client tickers
 * called directly in their client order. placePath anchors all three points, connects them and
 * ticks once, so graph() already holds both edges. The tests cover removal, nearest-point lookup,
 * F3 debug text and outlines, and clearing the client stores on level unload. The debug flag is
 * static and is reset in a finally block so other tests do not inherit it.
 */
package dev.lorvivik.simulatedcoasters.client.track.graph;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.simibubi.create.content.kinetics.KineticDebugger;

import dev.lorvivik.simulatedcoasters.TestWorld;
import dev.lorvivik.simulatedcoasters.client.cart.CoasterCartTrainLinkClientState;
import dev.lorvivik.simulatedcoasters.client.track.CoasterBezierPlacementSpineDebugRenderer;
import dev.lorvivik.simulatedcoasters.track.anchor.AnchorJunctionVisualRefresh;
import dev.lorvivik.simulatedcoasters.track.cart.CoasterCartTrainLinkSync;
import dev.lorvivik.simulatedcoasters.track.graph.CoasterPathEdge;
import dev.lorvivik.simulatedcoasters.track.graph.CoasterPathGraph;
import dev.lorvivik.simulatedcoasters.track.graph.CoasterPathTrackFrame;
import dev.lorvivik.simulatedcoasters.track.graph.CoasterPathTrackFrame.GraphHit;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.createmod.catnip.outliner.Outliner;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.CustomizeGuiOverlayEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.LevelEvent;

import org.junit.jupiter.api.Test;

/** A path A-B-C strung with the track item as the player would; the client tickers run past the private-build gate. */
class CoasterPathGraphManagerClientTest {
    /**
     * The path runs 8 blocks east from A to B, then 8 blocks south from B to C.
     */
    static final BlockPos A = new BlockPos(0, 64, 0), B = new BlockPos(8, 64, 0), C = new BlockPos(8, 64, 8);

    /** The path graph's client tickers, in the order the client entry runs them. */
    static void tick() {
        CoasterPathGraphManagerClient.clientTick();
        // The visual refresh runs after the graph manager's tick.
        AnchorJunctionVisualRefresh.clientTickPost(Minecraft.getInstance().level);
    }

    static CoasterPathGraph graph() {
        return CoasterPathGraphManagerClient.get((ClientLevel) Minecraft.getInstance().level);
    }

    static void placePath() {
        TestWorld.start();
        for (BlockPos p : new BlockPos[] {A, B, C}) {
            TestWorld.anchor(p, Direction.UP);
        }
        TestWorld.connect(A, B);
        TestWorld.connect(B, C);
        tick();
    }

    @Test
    void graphHoldsThePlacedCurvesAndDropsRemovedOnes() {
        placePath();
        List<CoasterPathEdge> edges = graph().edges();
        // Edges keep their placing order, and each goes from the earlier anchor to the later one.
        assertEquals(List.of(List.of(A, B), List.of(B, C)), edges.stream().map(e -> List.of(e.from(), e.to())).toList());

        TestWorld.server().setBlock(C, Blocks.AIR.defaultBlockState(), 3);
        // Once C's block is removed, the next tick drops the B-C edge and keeps A-B.
        tick();
        assertEquals(List.of(B), graph().edges().stream().map(CoasterPathEdge::to).toList());
    }

    @Test
    void nearestHitOnACurveButNotOffIt() {
        placePath();
        // The query point is one block south of the A-B curve's middle, so the hit is edge 0 at t
        // 0.5, at (4.5, 64.5, 0.5).
        GraphHit hit = CoasterPathTrackFrame.nearestGraphHit(Minecraft.getInstance().level, graph(), new Vec3(4.5, 64.5, 1.5), 6.25);
        assertEquals(0, hit.edgeIndex());
        assertEquals(0.5, hit.t(), 1e-3);
        assertTrue(hit.point().distanceTo(new Vec3(4.5, 64.5, 0.5)) < 1e-3);
        // With the same 6.25 limit, a point four blocks off the curve gives no hit.
        assertNull(CoasterPathTrackFrame.nearestGraphHit(Minecraft.getInstance().level, graph(), new Vec3(4.5, 64.5, 4.5), 6.25));
    }

    @Test
    void f3TextTracesTheOpenPathThroughTheAimedAnchorToItsTwoEnds() {
        placePath();
        Minecraft mc = Minecraft.getInstance();
        Outliner.getInstance().outlines.clear();
        KineticDebugger.f3DebugModeActive = true;
        try {
            // Aiming at B, the middle anchor, traces both edges out to the open ends.
            TestWorld.aimAt(B, Direction.UP);
            tick();
            assertEquals(List.of("[Simulated Coasters] path trace edges: 2", "  trace endpoints (2):",
                    "    0.5000 64.5000 0.5000", "    8.5000 64.5000 8.5000"), debugText());
            assertTrue(Outliner.getInstance().outlines.keySet().stream().anyMatch(k -> k.toString().contains("coaster_path_trace")));

            TestWorld.moveTo(new Vec3(4, 64, 4), Vec3.atCenterOf(B));
            // The spine renderer is called directly and writes its own outline key.
            CoasterBezierPlacementSpineDebugRenderer.render(mc, mc.level);
            assertTrue(Outliner.getInstance().outlines.keySet().stream().anyMatch(k -> k.toString().contains("coaster_placement_spine")));

            // With nothing aimed, the next tick reports no edges and a hint in place of endpoints.
            mc.hitResult = null;
            tick();
            assertEquals(List.of("[Simulated Coasters] path trace edges: 0", "  trace endpoints: (aim crosshair at coaster anchor)"),
                    debugText());
        } finally {
            KineticDebugger.f3DebugModeActive = false;
        }
    }

    @Test
    void levelUnloadClearsTheClientStores() {
        placePath();
        ClientLevel level = (ClientLevel) Minecraft.getInstance().level;
        UUID cart = UUID.randomUUID();
        CoasterCartTrainLinkClientState.applySync(level.dimension(), cart,
                List.of(new CoasterCartTrainLinkSync.LinkEntry(UUID.randomUUID(), 2.0)));

        // One unload event clears both the path graph and the cart link state for that dimension.
        NeoForge.EVENT_BUS.post(new LevelEvent.Unload(level));
        assertTrue(graph().edges().isEmpty());
        assertTrue(CoasterCartTrainLinkClientState.snapshot(level.dimension()).isEmpty());
    }

    static List<String> debugText() {
        // The event starts with an empty list, so getLeft holds only the lines that listeners
        // added.
        CustomizeGuiOverlayEvent.DebugText event = new CustomizeGuiOverlayEvent.DebugText(new ArrayList<>());
        NeoForge.EVENT_BUS.post(event);
        return event.getLeft();
    }
}
