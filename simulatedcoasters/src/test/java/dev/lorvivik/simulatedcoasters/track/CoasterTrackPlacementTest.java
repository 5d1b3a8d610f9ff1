/*
 * Drives coaster track placement end to end through TestWorld, which places anchors, puts a track
 * stack in hand and plays the use key, aiming, attacks and the client and server ticks. Placement
 * takes two uses. The first use stores an anchor on the held item. A use on a second anchor
 * charges tracks and queues an edge commit, which becomes curve geometry only on the next server
 * tick and is then synced to the client level. Other tests call tryConnect and the circle builders
 * directly, to check each refusal key and which anchor layouts get built. The Alt key reaches the
 * server as a suppress flag kept per player UUID, and that flag changes how the existing leg at a
 * hub is smoothed.
 */
package dev.lorvivik.simulatedcoasters.track;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.simibubi.create.AllKeys;
import com.simibubi.create.content.trains.track.BezierConnection;

import dev.lorvivik.simulatedcoasters.CoasterTrackMaterials;
import dev.lorvivik.simulatedcoasters.SimulatedCoasters;
import dev.lorvivik.simulatedcoasters.TestWorld;
import dev.lorvivik.simulatedcoasters.client.track.CoasterTrackPlacementNeighborSmoothSuppressClient;
import dev.lorvivik.simulatedcoasters.client.track.CoasterTrackPlacementOverlayRenderer;
import dev.lorvivik.simulatedcoasters.client.track.CoasterTrackPlacementSmoothHud;
import dev.lorvivik.simulatedcoasters.track.anchor.CoasterAnchorpointBlockEntity;

import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.Pose3d;

import java.util.List;

import net.createmod.catnip.data.Pair;
import net.createmod.catnip.outliner.Outliner;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** Track placement through the host: the use key on anchors, the client tick, the server tick. */
class CoasterTrackPlacementTest {
    private static final BlockPos A = new BlockPos(0, 64, 0);
    /**
     * Six blocks east and two south of A, off A's axis, so a curve from A to B has to bend.
     */
    private static final BlockPos B = new BlockPos(6, 64, 2);
    /**
     * Four blocks west of A; hubWithLeg connects it to A, so A already has a leg lying along the x
     * axis.
     */
    private static final BlockPos BEHIND_A = new BlockPos(-4, 64, 0);

    /**
     * Reads the client player's level rather than the server's, so it shows only what was synced;
     * a null block entity casts to null.
     */
    private static CoasterAnchorpointBlockEntity clientAnchor(BlockPos pos) {
        return (CoasterAnchorpointBlockEntity) TestWorld.player().level().getBlockEntity(pos);
    }

    /**
     * Gives the newest message sent to this player; it throws when none was sent, so call it only
     * after a step that reports something.
     */
    private static String lastMessage(Player player) {
        return player.clientMessages.get(player.clientMessages.size() - 1).message().getString();
    }

    /** A creative player's server-side attempt from first to second: the refusal's key, or null when accepted. */
    private static String refusal(BlockPos first, BlockPos second) {
        // Uses a fresh stack on each call, so the first selection stored for one case never
        // carries into the next.
        ItemStack stack = new ItemStack(SimulatedCoasters.COASTER_TRACK.get());
        CoasterTrackPlacement.setAnchorFirstSelection(stack, first);
        return CoasterTrackPlacement.tryConnect(TestWorld.server(), TestWorld.serverPlayer(), second,
            TestWorld.server().getBlockState(second), stack, false, true, false).message;
    }

    /** A with a straight leg from BEHIND_A, so the new leg at A continues along +x. */
    private static void hubWithLeg() {
        TestWorld.anchor(BEHIND_A, Direction.UP);
        TestWorld.anchor(A, Direction.UP);
        TestWorld.connect(BEHIND_A, A);
    }

    @Test
    void firstAnchorIsStoredUntilUsedAgainOrTheSlotChanges() {
        Minecraft mc = TestWorld.start();
        TestWorld.anchor(A, Direction.UP);
        TestWorld.hold(SimulatedCoasters.COASTER_TRACK.get(), 16);
        // The first use stores A on the server's stack, and the synced client stack shows a foil
        // glint while the selection is pending.
        TestWorld.use(A, Direction.UP);
        assertEquals(A, CoasterTrackPlacement.readAnchorFirstSelection(TestWorld.serverPlayer().getMainHandItem()));
        assertTrue(TestWorld.player().getMainHandItem().hasFoil());
        // Using the same anchor a second time drops the selection instead of connecting A to
        // itself.
        TestWorld.use(A, Direction.UP);
        assertFalse(CoasterTrackItem.hasPendingConnection(TestWorld.serverPlayer().getMainHandItem()));
        assertFalse(CoasterTrackItem.hasPendingConnection(TestWorld.player().getMainHandItem()));

        // Selects A again, then switches the hotbar slot between two client ticks; the selection
        // on slot 0 is then gone on both sides.
        TestWorld.use(A, Direction.UP);
        mc.runTick();
        TestWorld.player().getInventory().selected = 1;
        mc.runTick();
        assertFalse(CoasterTrackItem.hasPendingConnection(TestWorld.player().getInventory().getItem(0)));
        assertFalse(CoasterTrackItem.hasPendingConnection(TestWorld.serverPlayer().getInventory().getItem(0)));
    }

    @Test
    void previewDrawsTheCurveWithItsCostOrShowsTheError() {
        Minecraft mc = TestWorld.start();
        TestWorld.anchor(A, Direction.UP);
        TestWorld.anchor(B, Direction.UP);
        BlockPos far = new BlockPos(40, 64, 0);
        TestWorld.anchor(far, Direction.UP);
        TestWorld.hold(SimulatedCoasters.COASTER_TRACK.get(), 64);
        // A is the first selection; the aims below only preview and never use the second anchor.
        TestWorld.use(A, Direction.UP);

        TestWorld.aimAt(B, Direction.UP);
        // The client tick redraws the preview for the anchor under the cursor.
        CoasterTrackPlacement.clientTick();
        assertTrue(Outliner.getInstance().outlines.containsKey(Pair.of("curve", 2)));
        // gui.calls lists the overlay's draws in order, so its text and colour can be read back.
        GuiGraphics gui = new GuiGraphics(mc, null);
        CoasterTrackPlacementOverlayRenderer.OVERLAY.render(gui, null);
        int cost = CoasterTrackCurveDrops.trackItemCostForAnchorPair(mc.level, A, B);
        // The first line shows the same anchor-pair cost that the next test sees charged, drawn in
        // white.
        assertEquals("Track needed: " + cost, gui.calls.get(0).text());
        assertEquals(0xFFFFFF, gui.calls.get(0).color());

        // Forty blocks east of A is out of range, so the curve outline is removed and the player
        // gets the too_far message.
        TestWorld.aimAt(far, Direction.UP);
        CoasterTrackPlacement.clientTick();
        assertFalse(Outliner.getInstance().outlines.containsKey(Pair.of("curve", 2)));
        assertEquals("create.track.too_far", lastMessage(TestWorld.player()));
        // The bank-blend helper resolves the client level to this Minecraft's level.
        assertSame(mc.level, BezierBankBlendLevel.tryGetClientLevel());
    }

    @Test
    void secondAnchorChargesTracksAndCommitsTheCurveOnTheServerTick() {
        TestWorld.start();
        CoasterAnchorpointBlockEntity a = TestWorld.anchor(A, Direction.UP);
        CoasterAnchorpointBlockEntity b = TestWorld.anchor(B, Direction.UP);
        TestWorld.hold(SimulatedCoasters.COASTER_TRACK.get(), 64);
        TestWorld.use(A, Direction.UP);
        // The second use, on B, charges the stack and clears the selection before any curve
        // exists.
        TestWorld.use(B, Direction.UP);

        int cost = CoasterTrackCurveDrops.trackItemCostForAnchorPair(TestWorld.server(), A, B);
        ItemStack held = TestWorld.serverPlayer().getMainHandItem();
        // With 64 tracks held, the count drops by exactly the pair's cost; for a cost of 6, 58
        // would remain.
        assertEquals(64 - cost, held.getCount());
        assertFalse(CoasterTrackItem.hasPendingConnection(held));
        assertFalse(CoasterTrackItem.hasPendingConnection(TestWorld.player().getMainHandItem()), "synced to the client");
        // The pending commit is looked up as (B, A) here and as (A, B) after the tick.
        assertTrue(CoasterTrackPlacementCommitDeferral.isEdgeCommitPending(TestWorld.server(), B, A));
        assertEquals(0, a.legCount(), "the geometry waits for the server tick");

        // The server tick runs the deferred commit, which stores the curve on both anchors and
        // syncs it to the client level.
        TestWorld.serverTick();
        assertFalse(CoasterTrackPlacementCommitDeferral.isEdgeCommitPending(TestWorld.server(), A, B));
        assertNotNull(a.getAnchorPeerCurvesView().get(B));
        // B's copy of the curve starts at B, so each anchor holds the curve oriented away from
        // itself.
        assertEquals(B, b.getAnchorPeerCurvesView().get(A).bePositions.getFirst());
        assertNotNull(clientAnchor(A).getAnchorPeerCurvesView().get(B), "the client level receives it");
    }

    @Test
    void tooFewTracksRefuseThePlacement() {
        TestWorld.start();
        TestWorld.anchor(A, Direction.UP);
        TestWorld.anchor(B, Direction.UP);
        // A single track is below the A to B cost, so the second use is refused; the stack keeps
        // its one track and nothing is queued.
        TestWorld.hold(SimulatedCoasters.COASTER_TRACK.get(), 1);
        TestWorld.use(A, Direction.UP);
        TestWorld.use(B, Direction.UP);
        assertEquals("create.track.not_enough_tracks", lastMessage(TestWorld.serverPlayer()));
        assertEquals(1, TestWorld.serverPlayer().getMainHandItem().getCount());
        assertFalse(CoasterTrackPlacementCommitDeferral.isEdgeCommitPending(TestWorld.server(), A, B));
    }

    @Test
    void altKeepsTheNeighbourLegWhichSmoothingOtherwiseTurns() {
        Minecraft mc = TestWorld.start();
        hubWithLeg();
        // The existing leg at A, read from the server before any smoothing can change it.
        BezierConnection neighbour = TestWorld.server().getBlockEntity(A) instanceof CoasterAnchorpointBlockEntity be
            ? be.getAnchorPeerCurvesView().get(BEHIND_A) : null;
        BlockPos side = new BlockPos(3, 64, 2);
        TestWorld.anchor(side, Direction.UP);
        // The key is held by setting its flag, and the client tick passes that state to the server
        // as this player's suppress flag.
        AllKeys.ALT_MODIFIER.held = true;
        CoasterTrackPlacementNeighborSmoothSuppressClient.clientTick(mc);
        assertTrue(CoasterTrackPlacementNeighborSmoothSuppress.isSuppress(TestWorld.serverPlayer().getUUID()));
        // With suppression on, connecting A to side leaves the old leg's axis at A unchanged.
        TestWorld.connect(A, side);
        assertEquals(neighbour.axes.getFirst(), clientAnchor(A).getAnchorPeerCurvesView().get(BEHIND_A).axes.getFirst());
        AllKeys.ALT_MODIFIER.held = false;
        // Releasing Alt and ticking again clears the server flag.
        CoasterTrackPlacementNeighborSmoothSuppressClient.clientTick(mc);
        assertFalse(CoasterTrackPlacementNeighborSmoothSuppress.isSuppress(TestWorld.serverPlayer().getUUID()));

        // Flag 3 is Minecraft's usual neighbour update plus client sync; a fresh anchor at side
        // then takes a second placement, this time through the use key.
        TestWorld.server().setBlock(side, Blocks.AIR.defaultBlockState(), 3);
        TestWorld.anchor(side, Direction.UP);
        TestWorld.use(A, Direction.UP);
        TestWorld.aimAt(side, Direction.UP);
        CoasterTrackPlacement.clientTick();
        // Aiming at the second anchor without Alt shows the smoothing HUD.
        assertTrue(CoasterTrackPlacementSmoothHud.shouldShow());
        TestWorld.use(side, Direction.UP);
        TestWorld.serverTick();
        // BEHIND_A's copy of the old leg, whose second axis is the one at A.
        BezierConnection turned = clientAnchor(BEHIND_A).getAnchorPeerCurvesView().get(A);
        assertNotEquals(neighbour.axes.getFirst(), turned.axes.getSecond());
        // Both axes at A point into their own curves, so a dot of -1 (within 1e-9) means the two
        // legs leave A in exactly opposite directions.
        assertEquals(-1, turned.axes.getSecond().dot(clientAnchor(A).getAnchorPeerCurvesView().get(side).axes.getFirst()),
            1e-9, "the joint stays smooth");
    }

    @Test
    void hubLiftAndJointBankShapeTheBuiltCurve() {
        TestWorld.start();
        BlockPos east = new BlockPos(6, 64, 0);
        CoasterAnchorpointBlockEntity a = TestWorld.anchor(A, Direction.UP);
        TestWorld.anchor(east, Direction.UP);
        CompoundTag joint = new CompoundTag();
        joint.putDouble("HubLift", 0.25);
        joint.putDouble("JointBank", Math.PI / 2);
        // Loads the two joint values into A through its saved-data path before the curve is built.
        a.loadWithComponents(joint, TestWorld.server().registryAccess());
        TestWorld.connect(A, east);
        BezierConnection bc = a.getAnchorPeerCurvesView().get(east);
        // A's block centre is at y 64.5, and the 0.25 lift puts the curve start at 64.75.
        assertEquals(64.75, bc.starts.getFirst().y, 1e-9);
        // Rotating (0, 1, 0) by pi/2 about +x gives (0, 0, 1).
        assertEquals(1, bc.normals.getFirst().z, 1e-9, "up banked a quarter turn about +x");
    }

    @Test
    void breakingAnAnchorRemovesItsCurvesAndDropsTheirTracks() {
        TestWorld.start();
        BlockPos east = new BlockPos(6, 64, 0);
        TestWorld.anchor(A, Direction.UP);
        CoasterAnchorpointBlockEntity e = TestWorld.anchor(east, Direction.UP);
        TestWorld.connect(A, east);
        assertEquals(0.5f, CoasterOpenEndExtension.extensionBlocksForCurveEndpoint(TestWorld.server(),
            e.getAnchorPeerCurvesView().get(A), true), 1e-6f, "an open end runs on to the anchor block's face");

        // Attacking A breaks it, and both the server and the client lose the curve at east.
        TestWorld.attack(A, Direction.UP);
        assertEquals(0, e.legCount());
        assertEquals(0, clientAnchor(east).legCount());
        // The first entity the server spawned is taken to be the track drop.
        ItemEntity drop = (ItemEntity) TestWorld.server().addedEntities.get(0);
        assertEquals(6, drop.getItem().getCount(), "what six blocks of curve cost");
    }

    @Test
    void eachRefusalHasItsReason() {
        TestWorld.start();
        hubWithLeg();
        // A block in a newly allocated sub-level's plot, which the main-level anchor A may not
        // connect to.
        BlockPos plot = ((ServerSubLevelContainer) SubLevelContainer.getContainer(TestWorld.server()))
            .allocateNewSubLevel(new Pose3d()).getPlot().getCenterBlock();
        // Each case places its anchor and leaves it in the world, so later cases run with the
        // earlier anchors still present; every case is tried from A, whose leg runs along +x.
        Object[][] cases = {
            { plot, Direction.UP, "simulatedcoasters.track.anchor_sublevel_connection" },
            { new BlockPos(40, 64, 0), Direction.UP, "track.too_far" },
            { new BlockPos(3, 68, 0), Direction.DOWN, "simulatedcoasters.track.anchor_opposite_facing" },
            { new BlockPos(0, 70, 0), Direction.UP, "simulatedcoasters.track.anchor_same_facing_collinear" },
            { new BlockPos(3, 67, 0), Direction.EAST, "simulatedcoasters.track.anchor_impossible_bend" },
            { new BlockPos(-3, 64, 3), Direction.UP, "simulatedcoasters.track.anchor_coplanar_plane_reversal" },
            { new BlockPos(-5, 69, 0), Direction.UP, "simulatedcoasters.track.anchor_leg_angle_too_sharp" },
            { new BlockPos(0, 64, 1), Direction.UP, "track.too_sharp" },
        };
        for (Object[] c : cases) {
            TestWorld.anchor((BlockPos) c[0], (Direction) c[1]);
            // Create's own refusals come back without the create. prefix that the chat messages in
            // the earlier tests carry.
            assertEquals(c[2], refusal(A, (BlockPos) c[0]));
        }
        // No anchor stands at (5, 64, 5), so the second block is refused as not an anchor.
        assertEquals("simulatedcoasters.track.must_attach_to_anchors", refusal(A, new BlockPos(5, 64, 5)));

        BlockPos wide = new BlockPos(1, 64, 2);
        TestWorld.anchor(wide, Direction.UP);
        CoasterTrackPlacementNeighborSmoothSuppress.setSuppress(TestWorld.serverPlayer().getUUID(), true);
        assertEquals("track.too_sharp", refusal(A, wide), "held Alt asks for a wider curve");
        CoasterTrackPlacementNeighborSmoothSuppress.setSuppress(TestWorld.serverPlayer().getUUID(), false);
        // With suppression off again and instabuild set, the same pair is accepted.
        TestWorld.serverPlayer().getAbilities().instabuild = true;
        assertNull(refusal(A, wide));
        // Runs the accepted commit, so A's leg to wide exists before the next case.
        TestWorld.serverTick();
        TestWorld.anchor(B, Direction.UP);
        // A now holds two legs, to BEHIND_A and to wide, and a third is refused as full.
        assertEquals("simulatedcoasters.track.anchor_full", refusal(A, B));
    }

    @Test
    void circleBuildersRecogniseTheirArrangementsAndDeclineOthers() {
        TestWorld.start();
        hubWithLeg();
        BlockPos u = new BlockPos(0, 64, 4);
        TestWorld.anchor(u, Direction.UP);
        // A's leg along +x decides which way the half circle from A turns toward u, four blocks
        // south; B and besideB have no leg, so the builder returns null.
        assertNotNull(CoasterHalfCirclePlacement.tryBuildHalfCircle(TestWorld.server(), A, u, CoasterTrackMaterials.COASTER, false));
        TestWorld.anchor(B, Direction.UP);
        BlockPos besideB = B.offset(0, 0, 4);
        TestWorld.anchor(besideB, Direction.UP);
        assertNull(CoasterHalfCirclePlacement.tryBuildHalfCircle(TestWorld.server(), B, besideB, CoasterTrackMaterials.COASTER, false),
            "two free hubs could turn either way");

        // Two blocks east of and two above (0, 64, 20), facing west, so the builder is asked to
        // join a floor anchor to a wall anchor.
        BlockPos wall = new BlockPos(2, 66, 20);
        TestWorld.anchor(new BlockPos(0, 64, 20), Direction.UP);
        TestWorld.anchor(wall, Direction.WEST);
        assertNotNull(CoasterQuarterCirclePlacement.tryBuildQuarterCircle(TestWorld.server(), new BlockPos(0, 64, 20), wall,
            CoasterTrackMaterials.COASTER, false));
        assertNull(CoasterQuarterCirclePlacement.tryBuildQuarterCircle(TestWorld.server(), B, besideB,
            CoasterTrackMaterials.COASTER, false));

        // Three quarter points of a radius 3 circle centred at (3, 64, 40); the loop builder
        // returns null until the fourth exists.
        List<BlockPos> ring = List.of(new BlockPos(0, 64, 40), new BlockPos(3, 64, 43), new BlockPos(6, 64, 40));
        ring.forEach(p -> TestWorld.anchor(p, Direction.UP));
        assertNull(CoasterCircularLoopPlacement.tryBuildCircularLoop(TestWorld.server(), ring.get(0), ring.get(1),
            CoasterTrackMaterials.COASTER, false), "a quarter point is missing");
        BlockPos last = new BlockPos(3, 64, 37);
        TestWorld.anchor(last, Direction.UP);
        // Once (3, 64, 37) completes the ring, a single connection between two ring anchors builds
        // the whole loop, and all four anchors end with two legs.
        TestWorld.connect(ring.get(0), ring.get(1));
        for (BlockPos p : List.of(ring.get(0), ring.get(1), ring.get(2), last)) {
            assertEquals(2, clientAnchor(p).legCount());
        }
        float[] handles = CoasterPeerCurveHandleLengths.storedHandleLengths(clientAnchor(last).getAnchorPeerCurvesView().get(ring.get(2)));
        // Radius 3 gives a handle of three times the per-radius constant.
        assertEquals(3 * CoasterQuarterCirclePlacement.QUARTER_HANDLE_PER_RADIUS, handles[1], 1e-5);
    }
}
