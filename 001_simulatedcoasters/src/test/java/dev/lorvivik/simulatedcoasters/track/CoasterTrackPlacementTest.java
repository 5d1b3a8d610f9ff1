package dev.lorvivik.simulatedcoasters.track;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.lorvivik.simulatedcoasters.SimulatedCoasters;
import dev.lorvivik.simulatedcoasters.TestWorld;
import dev.lorvivik.simulatedcoasters.track.anchor.CoasterAnchorpointBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/** Track placement through the host: the use key on anchors, the client tick, the server tick. */
class CoasterTrackPlacementTest {
    private static final BlockPos A = new BlockPos(0, 64, 0);
    private static final BlockPos B = new BlockPos(6, 64, 2);

    private static CoasterAnchorpointBlockEntity clientAnchor(BlockPos pos) {
        return (CoasterAnchorpointBlockEntity) TestWorld.player().level().getBlockEntity(pos);
    }

    @Test
    void secondAnchorChargesTracksAndCommitsTheCurveOnTheServerTick() {
        TestWorld.start();
        CoasterAnchorpointBlockEntity a = TestWorld.anchor(A, Direction.UP);
        CoasterAnchorpointBlockEntity b = TestWorld.anchor(B, Direction.UP);
        TestWorld.hold(SimulatedCoasters.COASTER_TRACK.get(), 64);
        TestWorld.use(A, Direction.UP);
        TestWorld.use(B, Direction.UP);

        int cost = CoasterTrackCurveDrops.trackItemCostForAnchorPair(TestWorld.server(), A, B);
        ItemStack held = TestWorld.serverPlayer().getMainHandItem();
        assertEquals(64 - cost, held.getCount());
        assertFalse(CoasterTrackItem.hasPendingConnection(held));
        assertFalse(CoasterTrackItem.hasPendingConnection(TestWorld.player().getMainHandItem()), "synced to the client");
        assertTrue(CoasterTrackPlacementCommitDeferral.isEdgeCommitPending(TestWorld.server(), B, A));
        assertEquals(0, a.legCount(), "the geometry waits for the server tick");

        TestWorld.serverTick();
        assertFalse(CoasterTrackPlacementCommitDeferral.isEdgeCommitPending(TestWorld.server(), A, B));
        assertNotNull(a.getAnchorPeerCurvesView().get(B));
        assertEquals(B, b.getAnchorPeerCurvesView().get(A).bePositions.getFirst());
        assertNotNull(clientAnchor(A).getAnchorPeerCurvesView().get(B), "the client level receives it");
    }
}
