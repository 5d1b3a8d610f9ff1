package dev.lorvivik.simulatedcoasters.client.track;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.AllItems;
import com.simibubi.create.AllSoundEvents;

import dev.lorvivik.simulatedcoasters.PickInteractionGates;
import dev.lorvivik.simulatedcoasters.SimulatedCoasters;
import dev.lorvivik.simulatedcoasters.TestWorld;
import dev.lorvivik.simulatedcoasters.track.CoasterTrackCurveDrops;
import dev.lorvivik.simulatedcoasters.track.CoasterTrackPlacement;
import dev.lorvivik.simulatedcoasters.track.anchor.CoasterAnchorpointBlockEntity;

import java.util.List;
import java.util.Map;
import java.util.Set;

import net.createmod.catnip.outliner.Outliner;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.LevelEvent;

import org.junit.jupiter.api.Test;

/** The coaster tools that act on placed curves and open anchors, used as the player would. */
class CoasterTrackToolsTest {
    private static final BlockPos A = new BlockPos(0, 64, 0);
    private static final BlockPos B = new BlockPos(6, 64, 0);
    /** Where the player stands, in reach of the curve's middle and of both anchors. */
    private static final Vec3 BESIDE = new Vec3(3.5, 64, 3);
    private static final Vec3 MIDDLE = new Vec3(3.5, 64.5, 0.5);
    private static final Vec3 SKY = new Vec3(3.5, 80, 3);

    private static Minecraft placeCurve() {
        Minecraft mc = TestWorld.start();
        TestWorld.anchor(A, Direction.UP);
        TestWorld.anchor(B, Direction.UP);
        TestWorld.connect(A, B);
        TestWorld.player().swings.clear();
        return mc;
    }

    /** Holds the item, aims at the point, lets a client tick pick the curve there and presses use. */
    private static void useAt(Minecraft mc, ItemLike item, Vec3 point) {
        TestWorld.hold(item, 1);
        TestWorld.aimAtAir(BESIDE, point);
        PickInteractionGates.clientTick(mc);
        mc.startUseItem();
    }

    private static CoasterAnchorpointBlockEntity clientAnchor(Minecraft mc, BlockPos pos) {
        return (CoasterAnchorpointBlockEntity) mc.level.getBlockEntity(pos);
    }

    @Test
    void dyeRecoloursTheAimedCurveAndTheBucketWashesItOff() {
        Minecraft mc = placeCurve();
        useAt(mc, Items.RED_DYE, MIDDLE);
        assertEquals(DyeColor.RED, clientAnchor(mc, A).getCurveDye(B));
        assertEquals(DyeColor.RED, clientAnchor(mc, B).getCurveDye(A));
        useAt(mc, Items.WATER_BUCKET, MIDDLE);
        assertNull(clientAnchor(mc, A).getCurveDye(B));
        assertNull(clientAnchor(mc, B).getCurveDye(A));
    }

    @Test
    void dyeOnNoCurveAndUndyeOnAnUndyedCurveLeaveTheUseKeyToVanilla() {
        Minecraft mc = placeCurve();
        useAt(mc, Items.RED_DYE, SKY);
        useAt(mc, Items.WATER_BUCKET, MIDDLE);
        assertTrue(TestWorld.player().swings.isEmpty(), "neither use was taken");
        assertNull(clientAnchor(mc, A).getCurveDye(B));
    }

    @Test
    void openAnchorInTheAirIsSelectedThenOutlinedAndConnected() {
        Minecraft mc = TestWorld.start();
        TestWorld.anchor(A, Direction.UP);
        TestWorld.anchor(B, Direction.UP);
        TestWorld.hold(SimulatedCoasters.COASTER_TRACK.get(), 64);
        TestWorld.aimAtAir(new Vec3(0.5, 64, 2.5), Vec3.atCenterOf(A));
        mc.startUseItem();
        assertEquals(A, CoasterTrackPlacement.readAnchorFirstSelection(TestWorld.serverPlayer().getMainHandItem()));

        TestWorld.aimAtAir(new Vec3(20.5, 64, 0.5), Vec3.atCenterOf(B));
        CoasterTrackPlacement.clientTick();
        assertFalse(Outliner.getInstance().outlines.containsKey("anchor_hover"), "no open anchor in reach");
        TestWorld.aimAtAir(new Vec3(6.5, 64, 3), Vec3.atCenterOf(B));
        CoasterTrackPlacement.clientTick();
        assertTrue(Outliner.getInstance().outlines.containsKey("anchor_hover"));
        mc.startUseItem();
        assertTrue(clientAnchor(mc, A).getAnchorPeerCurvesView().containsKey(B));
    }

    @Test
    void wrenchOnACurveOutlinesItsAnchorsAndEntersHandleEdit() {
        Minecraft mc = placeCurve();
        useAt(mc, AllItems.WRENCH.get(), MIDDLE);
        CoasterWrenchCurveAnchorOutlineClient.clientTick(mc);
        Map<Object, ?> outlines = Outliner.getInstance().outlines;
        assertTrue(outlines.containsKey("coaster_wrench_curve_mined") && outlines.containsKey("coaster_wrench_curve_peer"));
        assertEquals(AllSoundEvents.WRENCH_ROTATE.getMainEvent().getLocation(),
            mc.getSoundManager().played.get(mc.getSoundManager().played.size() - 1).getLocation());

        TestWorld.aimAtAir(BESIDE, SKY);
        PickInteractionGates.clientTick(mc);
        CoasterWrenchCurveAnchorOutlineClient.clientTick(mc);
        assertFalse(outlines.containsKey("coaster_wrench_curve_mined"));
    }

    @Test
    void chainLiftOnASpanIsDrawnUntilTheLevelUnloads() {
        Minecraft mc = placeCurve();
        useAt(mc, Items.CHAIN, MIDDLE);
        assertEquals(Set.of(B), clientAnchor(mc, A).getChainLiftPeersView());
        MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
        new ChainLiftAnchorShaftRenderer(null).render(clientAnchor(mc, A), 0, new PoseStack(), buffers, 0, 0);
        assertEquals(24, buffers.buffers.values().iterator().next().vertices.size(), "six shaft faces");
        ChainLiftSpanRenderer.render(mc, new PoseStack(), buffers, mc.gameRenderer.getMainCamera(), 0);
        int segments = clientAnchor(mc, A).getAnchorPeerCurvesView().get(B).getSegmentCount();
        assertEquals(4 * segments, buffers.buffers.get(ChainLiftSpanRenderer.CHAIN).vertices.size());

        NeoForge.EVENT_BUS.post(new LevelEvent.Unload(mc.level));
        buffers = new MultiBufferSource.BufferSource();
        ChainLiftSpanRenderer.render(mc, new PoseStack(), buffers, mc.gameRenderer.getMainCamera(), 0);
        assertTrue(buffers.buffers.isEmpty());
    }

    @Test
    void chainLiftTogglesOffAgainOnTheSpanAndOnTheAnchor() {
        Minecraft mc = placeCurve();
        useAt(mc, Items.CHAIN, MIDDLE);
        useAt(mc, Items.CHAIN, MIDDLE);
        assertTrue(clientAnchor(mc, A).getChainLiftPeersView().isEmpty());
        TestWorld.use(A, Direction.UP);
        assertEquals(Set.of(A), clientAnchor(mc, B).getChainLiftPeersView());
        TestWorld.use(A, Direction.UP);
        assertTrue(clientAnchor(mc, B).getChainLiftPeersView().isEmpty());
    }

    @Test
    void holdingAttackOnACurveCracksItsAnchorThenBreaksItAndDropsItsTrack() {
        Minecraft mc = placeCurve();
        TestWorld.player().getAbilities().instabuild = false;
        TestWorld.serverPlayer().getAbilities().instabuild = false;
        TestWorld.aimAtAir(BESIDE, MIDDLE);
        mc.options.keyAttack.setDown(true);
        try {
            for (int tick = 0; tick < 12; tick++) {
                PickInteractionGates.clientTick(mc);
            }
            assertEquals(Map.of(AnchorPeerCurveFlywheelPos.crumbleAnchor(mc.level, A, B), 5), mc.level.destroyProgress);
            assertTrue(AnchorCurveMiningFilter.suppressAnchorBlockBreakTexture(A));
            for (int tick = 0; tick < 12; tick++) {
                PickInteractionGates.clientTick(mc);
            }
        } finally {
            mc.options.keyAttack.setDown(false);
        }
        assertFalse(clientAnchor(mc, A).getAnchorPeerCurvesView().containsKey(B));
        assertFalse(clientAnchor(mc, B).getAnchorPeerCurvesView().containsKey(A));
        assertTrue(mc.level.destroyProgress.isEmpty());
        assertFalse(AnchorCurveMiningFilter.suppressAnchorBlockBreakTexture(A));
        List<?> drops = TestWorld.server().addedEntities;
        ItemEntity drop = assertInstanceOf(ItemEntity.class, drops.get(drops.size() - 1));
        assertTrue(drop.getItem().is(SimulatedCoasters.COASTER_TRACK.get()));
        assertEquals(CoasterTrackCurveDrops.trackItemCostForAnchorPair(mc.level, A, B), drop.getItem().getCount());
    }

    @Test
    void creativeMiningBreaksACurveAtOnceAndDropsNothing() {
        Minecraft mc = placeCurve();
        int entities = TestWorld.server().addedEntities.size();
        TestWorld.aimAtAir(BESIDE, MIDDLE);
        mc.options.keyAttack.setDown(true);
        try {
            PickInteractionGates.clientTick(mc);
        } finally {
            mc.options.keyAttack.setDown(false);
        }
        assertTrue(clientAnchor(mc, A).getAnchorPeerCurvesView().isEmpty());
        assertEquals(entities, TestWorld.server().addedEntities.size());
    }
}
