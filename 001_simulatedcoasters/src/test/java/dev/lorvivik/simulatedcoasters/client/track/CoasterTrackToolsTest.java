package dev.lorvivik.simulatedcoasters.client.track;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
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
import dev.lorvivik.simulatedcoasters.track.anchor.AnchorJunctionVisualRefresh;
import dev.lorvivik.simulatedcoasters.track.anchor.CoasterAnchorpointBlockEntity;

import java.util.List;
import java.util.Map;
import java.util.Set;

import net.createmod.catnip.outliner.Outliner;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.LevelEvent;

import org.junit.jupiter.api.Test;

/** The tools used on a curve A-B, as the player would; the client tickers are called past the private-build gate. */
class CoasterTrackToolsTest {
    static final BlockPos A = new BlockPos(0, 64, 0), B = new BlockPos(6, 64, 0);
    /** The player stands beside the curve, in reach of its middle and of both anchors. */
    static final Vec3 BESIDE = new Vec3(3.5, 64, 3), MIDDLE = new Vec3(3.5, 64.5, 0.5), SKY = new Vec3(3.5, 80, 3);
    static final Map<Object, ?> OUTLINES = Outliner.getInstance().outlines;

    static Minecraft placeCurve() {
        Minecraft mc = TestWorld.start();
        TestWorld.anchor(A, Direction.UP);
        TestWorld.anchor(B, Direction.UP);
        TestWorld.connect(A, B);
        TestWorld.player().swings.clear();
        return mc;
    }

    /** Aims from where the player stands and runs the tickers that pick the aimed curve, in the client entry's order. */
    static void aim(Minecraft mc, Vec3 from, Vec3 point) {
        TestWorld.aimAtAir(from, point);
        AnchorJunctionVisualRefresh.clientTickPost(mc.level);
        PickInteractionGates.clientTick(mc);
    }

    static void useAt(Minecraft mc, ItemLike item, Vec3 point) {
        TestWorld.hold(item, 1);
        aim(mc, BESIDE, point);
        mc.startUseItem();
    }

    static CoasterAnchorpointBlockEntity clientAnchor(BlockPos pos) {
        return (CoasterAnchorpointBlockEntity) Minecraft.getInstance().level.getBlockEntity(pos);
    }

    @Test
    void dyeRecoloursTheCurveAndTheBucketWashesItOffButNeitherTakesTheUseForNothing() {
        Minecraft mc = placeCurve();
        useAt(mc, Items.RED_DYE, SKY);
        useAt(mc, Items.WATER_BUCKET, MIDDLE);
        assertTrue(TestWorld.player().swings.isEmpty(), "no curve, and an undyed one, leave the use to vanilla");
        useAt(mc, Items.RED_DYE, MIDDLE);
        assertEquals(DyeColor.RED, clientAnchor(B).getCurveDye(A));
        useAt(mc, Items.WATER_BUCKET, MIDDLE);
        assertNull(clientAnchor(A).getCurveDye(B));
    }

    @Test
    void trackEndInTheAirIsSelectedThenOutlinedAndConnected() {
        Minecraft mc = placeCurve();
        BlockPos c = new BlockPos(14, 64, 0), d = new BlockPos(20, 64, 0);
        TestWorld.anchor(c, Direction.UP);
        TestWorld.anchor(d, Direction.UP);
        TestWorld.connect(c, d);
        TestWorld.hold(SimulatedCoasters.COASTER_TRACK.get(), 64);
        aim(mc, new Vec3(6.5, 64, 3), Vec3.atCenterOf(B));
        mc.startUseItem();
        ItemStack serverStack = TestWorld.serverPlayer().getMainHandItem();
        assertEquals(B, CoasterTrackPlacement.readAnchorFirstSelection(serverStack));

        TestWorld.aimAtAir(new Vec3(40.5, 64, 0.5), Vec3.atCenterOf(d));
        CoasterTrackPlacement.clientTick();
        assertFalse(OUTLINES.containsKey("anchor_hover"), "no track end in reach");
        TestWorld.aimAtAir(new Vec3(14.5, 64, 3), Vec3.atCenterOf(c));
        CoasterTrackPlacement.clientTick();
        assertTrue(OUTLINES.containsKey("anchor_hover"));
        mc.startUseItem();
        assertTrue(clientAnchor(B).getAnchorPeerCurvesView().containsKey(c));
    }

    @Test
    void wrenchOnACurveOutlinesItsAnchorsAndEntersHandleEdit() {
        Minecraft mc = placeCurve();
        useAt(mc, AllItems.WRENCH.get(), MIDDLE);
        CoasterWrenchCurveAnchorOutlineClient.clientTick(mc);
        assertTrue(OUTLINES.containsKey("coaster_wrench_curve_mined") && OUTLINES.containsKey("coaster_wrench_curve_peer"));
        List<?> sounds = mc.getSoundManager().played;
        assertEquals(AllSoundEvents.WRENCH_ROTATE.getMainEvent().getLocation(),
            mc.getSoundManager().played.get(sounds.size() - 1).getLocation(), "the edit mode's click");
        aim(mc, BESIDE, SKY);
        CoasterWrenchCurveAnchorOutlineClient.clientTick(mc);
        assertFalse(OUTLINES.containsKey("coaster_wrench_curve_mined"));
    }

    @Test
    void chainLiftOnASpanIsDrawnAndTurnsOffAgainOnTheSpanOrItsAnchor() {
        Minecraft mc = placeCurve();
        useAt(mc, Items.CHAIN, MIDDLE);
        assertEquals(Set.of(B), clientAnchor(A).getChainLiftPeersView());
        MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
        new ChainLiftAnchorShaftRenderer(null).render(clientAnchor(A), 0, new PoseStack(), buffers, 0, 0);
        assertEquals(24, buffers.buffers.values().iterator().next().vertices.size(), "six shaft faces");
        ChainLiftSpanRenderer.render(mc, new PoseStack(), buffers, mc.gameRenderer.getMainCamera(), 0);
        assertEquals(4 * clientAnchor(A).getAnchorPeerCurvesView().get(B).getSegmentCount(),
            buffers.buffers.get(ChainLiftSpanRenderer.CHAIN).vertices.size());

        useAt(mc, Items.CHAIN, MIDDLE);
        assertTrue(clientAnchor(A).getChainLiftPeersView().isEmpty());
        TestWorld.use(A, Direction.UP);
        assertEquals(Set.of(A), clientAnchor(B).getChainLiftPeersView());
        TestWorld.use(A, Direction.UP);
        assertTrue(clientAnchor(B).getChainLiftPeersView().isEmpty());
        TestWorld.use(A, Direction.UP);
        NeoForge.EVENT_BUS.post(new LevelEvent.Unload(mc.level));
        buffers = new MultiBufferSource.BufferSource();
        ChainLiftSpanRenderer.render(mc, new PoseStack(), buffers, mc.gameRenderer.getMainCamera(), 0);
        assertTrue(buffers.buffers.isEmpty(), "unload clears the chain-lift index");
    }

    @Test
    void holdingAttackOnACurveCracksItsAnchorThenBreaksItAndDropsItsTrack() {
        Minecraft mc = placeCurve();
        TestWorld.player().getAbilities().instabuild = false;
        TestWorld.serverPlayer().getAbilities().instabuild = false;
        mc.options.keyAttack.setDown(true);
        for (int tick = 1; tick <= 24; tick++) {
            aim(mc, BESIDE, MIDDLE);
            if (tick == 12) {
                assertEquals(Map.of(AnchorPeerCurveFlywheelPos.crumbleAnchor(mc.level, A, B), 5),
                    mc.level.destroyProgress);
                assertTrue(AnchorCurveMiningFilter.suppressAnchorBlockBreakTexture(A));
            }
        }
        mc.options.keyAttack.setDown(false);
        assertTrue(clientAnchor(A).getAnchorPeerCurvesView().isEmpty() && clientAnchor(B).legCount() == 0);
        assertTrue(mc.level.destroyProgress.isEmpty());
        assertFalse(AnchorCurveMiningFilter.suppressAnchorBlockBreakTexture(A));
        List<Entity> added = TestWorld.server().addedEntities;
        ItemStack drop = ((ItemEntity) added.get(added.size() - 1)).getItem();
        assertTrue(drop.is(SimulatedCoasters.COASTER_TRACK.get()));
        assertEquals(CoasterTrackCurveDrops.trackItemCostForAnchorPair(mc.level, A, B), drop.getCount());
    }
}
