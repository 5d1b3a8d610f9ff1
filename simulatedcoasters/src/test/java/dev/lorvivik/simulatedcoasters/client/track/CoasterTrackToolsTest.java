/*
 * Uses each coaster track tool from the client as the player would: dye, bucket, track item,
 * wrench, chain and holding attack. Every test builds a fresh world with a curve between two
 * anchors through placeCurve. Tests aim with no block in the crosshair, so a use or an attack
 * lands on the curve rather than on a block. aim() runs the visual refresh and pick tickers after
 * each move, so the picked curve is current before the item is used or attack is held. Results are
 * read from the anchors' block entities, the outliner map, render buffers and dropped entities.
 */
package dev.lorvivik.simulatedcoasters.client.track;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.AllItems;

import dev.engine_room.flywheel.api.instance.Instance;
import dev.engine_room.flywheel.api.instance.InstanceType;
import dev.engine_room.flywheel.api.instance.Instancer;
import dev.engine_room.flywheel.api.instance.InstancerProvider;
import dev.engine_room.flywheel.api.model.Model;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import dev.engine_room.flywheel.api.visualization.VisualizerRegistry;
import dev.engine_room.flywheel.lib.model.Models;
import dev.engine_room.flywheel.lib.model.baked.PartialModel;

import dev.lorvivik.simulatedcoasters.PickInteractionGates;
import dev.lorvivik.simulatedcoasters.SimulatedCoasters;
import dev.lorvivik.simulatedcoasters.SimulatedCoastersBlocks;
import dev.lorvivik.simulatedcoasters.TestWorld;
import dev.lorvivik.simulatedcoasters.track.CoasterTrackCurveDrops;
import dev.lorvivik.simulatedcoasters.track.CoasterTrackPlacement;
import dev.lorvivik.simulatedcoasters.track.anchor.AnchorJunctionVisualRefresh;
import dev.lorvivik.simulatedcoasters.track.anchor.CoasterAnchorpointBlockEntity;

import java.util.ArrayList;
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

/** The tools used as the player would, calling the client tickers past the private-build gate. */
class CoasterTrackToolsTest {
    /**
     * A and B are six blocks apart along x, so the curve's middle is at x 3.5.
     */
    static final BlockPos A = new BlockPos(0, 64, 0), B = new BlockPos(6, 64, 0);
    /**
     * MIDDLE is on the curve midway between the anchors, BESIDE is three blocks south of it, and
     * SKY is high above it, where no curve lies.
     */
    static final Vec3 BESIDE = new Vec3(3.5, 64, 3), MIDDLE = new Vec3(3.5, 64.5, 0.5), SKY = new Vec3(3.5, 80, 3);
    static final Map<Object, ?> OUTLINES = Outliner.getInstance().outlines;
    /**
     * Set again by every placeCurve, so each test gets its own world.
     */
    static Minecraft mc;

    static void placeCurve(BlockPos a, BlockPos b) {
        mc = TestWorld.start();
        TestWorld.anchor(a, Direction.UP);
        TestWorld.anchor(b, Direction.UP);
        TestWorld.connect(a, b);
        // Swings from setting up the curve are cleared, so only a tool's use shows up in the swing
        // list.
        TestWorld.player().swings.clear();
    }

    /** Looks at the point with no block in the crosshair and runs the tickers that pick it. */
    static void aim(Vec3 from, Vec3 point) {
        TestWorld.moveTo(from, point);
        // With no block hit, a use or an attack goes through the curve picking that the tickers
        // below set up.
        mc.hitResult = null;
        AnchorJunctionVisualRefresh.clientTickPost(mc.level);
        PickInteractionGates.clientTick(mc);
    }

    static void useAt(ItemLike item, Vec3 point) {
        TestWorld.hold(item, 1);
        aim(BESIDE, point);
        mc.startUseItem();
    }

    static CoasterAnchorpointBlockEntity anchor(BlockPos pos) {
        return (CoasterAnchorpointBlockEntity) mc.level.getBlockEntity(pos);
    }

    @Test
    void dyeAndBucketRecolourTheAimedCurveButTakeNoUseForNothing() {
        placeCurve(A, B);
        List<Model> models = new ArrayList<>();
        VisualizationContext ctx = () -> new InstancerProvider() {
            @Override
            public <I extends Instance> Instancer<I> instancer(InstanceType<I> type, Model model) {
                models.add(model);
                return type::create;
            }
        };
        // The visual is built on the anchor holding the primary copy, as that is where the rails
        // are rendered.
        BlockPos host = anchor(A).getAnchorPeerCurvesView().get(B).isPrimary() ? A : B;
        VisualizerRegistry.getVisualizer(SimulatedCoastersBlocks.COASTER_ANCHORPOINT_BE.get())
            .createVisual(ctx, anchor(host), 0);
        useAt(Items.RED_DYE, SKY);
        useAt(Items.WATER_BUCKET, MIDDLE);
        // Dye at the sky hits no curve, and the bucket on an undyed curve changes nothing, so
        // neither swings.
        assertTrue(TestWorld.player().swings.isEmpty(), "no curve or no dye: vanilla use");
        useAt(Items.RED_DYE, MIDDLE);
        // Read from B's side, the dye applies to the curve, not just to A.
        assertEquals(DyeColor.RED, anchor(B).getCurveDye(A));
        AnchorJunctionVisualRefresh.clientTickPost(mc.level);
        // The refresh rebuilt the rails, and the last model requested is the red dyed rail.
        assertEquals(Models.partial(PartialModel.of(CoasterTrackDyedBezierModels.railModel(DyeColor.RED))),
            models.get(models.size() - 1), "the rails are rebuilt with the dyed rail model");
        useAt(Items.WATER_BUCKET, MIDDLE);
        assertNull(anchor(A).getCurveDye(B));
    }

    @Test
    void trackEndInTheAirIsOutlinedAndConnectedToThePendingAnchor() {
        BlockPos c = new BlockPos(14, 64, 0);
        placeCurve(c, c.offset(6, 0, 0));
        TestWorld.anchor(A, Direction.UP);
        TestWorld.hold(SimulatedCoasters.COASTER_TRACK.get(), 64);
        TestWorld.use(A, Direction.UP);
        // From 40 blocks east the end of the c curve is too far away to be outlined.
        aim(new Vec3(40.5, 64, 0.5), Vec3.atCenterOf(c));
        CoasterTrackPlacement.clientTick();
        assertFalse(OUTLINES.containsKey("anchor_hover"));
        aim(new Vec3(14.5, 64, 3), Vec3.atCenterOf(c));
        CoasterTrackPlacement.clientTick();
        assertTrue(OUTLINES.containsKey("anchor_hover"));
        mc.startUseItem();
        // The connection reaches the server's block entity only after a server tick.
        TestWorld.serverTick();
        assertTrue(anchor(A).getAnchorPeerCurvesView().containsKey(c));
    }

    @Test
    void wrenchOnACurveOutlinesItsAnchorsAndEntersHandleEdit() {
        placeCurve(A, B);
        useAt(AllItems.WRENCH.get(), MIDDLE);
        CoasterWrenchCurveAnchorOutlineClient.clientTick(mc);
        assertTrue(OUTLINES.containsKey("coaster_wrench_curve_mined"));
        assertTrue(OUTLINES.containsKey("coaster_wrench_curve_peer"));
        // The wrench use also put A, one end of the curve, in handle edit mode.
        assertEquals(A, BezierHandleEditMode.getActiveAnchor());
    }

    @Test
    void chainLiftOnASpanIsDrawnAndTurnsOffAgainOnTheSpanOrItsAnchor() {
        placeCurve(A, B);
        useAt(Items.CHAIN, MIDDLE);
        assertEquals(Set.of(B), anchor(A).getChainLiftPeersView());
        MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
        new ChainLiftAnchorShaftRenderer(null).render(anchor(A), 0, new PoseStack(), buffers, 0, 0);
        // The shaft on A fills a single buffer with 24 vertices.
        assertEquals(24, buffers.buffers.values().iterator().next().vertices.size());
        ChainLiftSpanRenderer.render(mc, new PoseStack(), buffers, mc.gameRenderer.getMainCamera(), 0);
        assertEquals(4 * anchor(A).getAnchorPeerCurvesView().get(B).getSegmentCount(),
            buffers.buffers.get(ChainLiftSpanRenderer.CHAIN).vertices.size());

        // Using the held chain on A turns the lift off again, as B's set now shows.
        TestWorld.use(A, Direction.UP);
        assertTrue(anchor(B).getChainLiftPeersView().isEmpty());
        useAt(Items.CHAIN, MIDDLE);
        // The lift is turned on again first, so the empty render afterwards comes from the unload
        // alone.
        NeoForge.EVENT_BUS.post(new LevelEvent.Unload(mc.level));
        buffers = new MultiBufferSource.BufferSource();
        ChainLiftSpanRenderer.render(mc, new PoseStack(), buffers, mc.gameRenderer.getMainCamera(), 0);
        assertTrue(buffers.buffers.isEmpty(), "unload clears the index");
    }

    @Test
    void holdingAttackOnACurveCracksItsAnchorThenBreaksItAndDropsItsTrack() {
        placeCurve(A, B);
        // Instabuild is off on both sides, so breaking the curve takes many ticks instead of one.
        TestWorld.player().getAbilities().instabuild = false;
        TestWorld.serverPlayer().getAbilities().instabuild = false;
        mc.options.keyAttack.setDown(true);
        for (int tick = 1; tick <= 24; tick++) {
            // Re-aiming each tick runs the pick tickers that advance the mining.
            aim(BESIDE, MIDDLE);
            if (tick == 12) {
                // At tick 12 the progress of 5 sits on the single crumble position for the A-B
                // curve.
                assertEquals(Map.of(AnchorPeerCurveFlywheelPos.crumbleAnchor(mc.level, A, B), 5),
                    mc.level.destroyProgress);
                mc.levelRenderer.renderLevel(mc.level, new PoseStack());
                assertTrue(mc.getBlockRenderer().breakingTextures.isEmpty(), "no crack on the anchor blocks");
            }
        }
        mc.options.keyAttack.setDown(false);
        // After 24 ticks the curve is gone, so neither anchor has a leg left.
        assertTrue(anchor(A).legCount() == 0 && anchor(B).legCount() == 0);
        assertTrue(mc.level.destroyProgress.isEmpty() && !AnchorCurveMiningFilter.suppressAnchorBlockBreakTexture(A));
        List<Entity> added = TestWorld.server().addedEntities;
        ItemStack drop = ((ItemEntity) added.get(added.size() - 1)).getItem();
        assertTrue(drop.is(SimulatedCoasters.COASTER_TRACK.get()));
        // The last entity added is the drop, and its count equals the track cost of the A-B curve.
        assertEquals(CoasterTrackCurveDrops.trackItemCostForAnchorPair(mc.level, A, B), drop.getCount());
    }
}
