/*
 * Covers the client editor for Bezier curve handles: anchor A joined to B, put in edit mode by a
 * wrench use. The overlay render, hovering, dragging, the HUD rows, the mining filter and fine
 * adjustment are each checked. Edit mode, the drag manager's hovered and virtualTarget fields,
 * held mouse buttons and Alt are all static. editAnchorA therefore resets them, then ticks before
 * placing anything. tick() runs the three client tickers in one fixed order, and most checks read
 * both the server and client copies of a curve.
 */
package dev.lorvivik.simulatedcoasters.client.track;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.AllItems;
import com.simibubi.create.AllKeys;
import com.simibubi.create.content.trains.track.BezierConnection;

import dev.engine_room.flywheel.api.instance.Instance;
import dev.engine_room.flywheel.api.instance.InstanceType;
import dev.engine_room.flywheel.api.instance.Instancer;
import dev.engine_room.flywheel.api.instance.InstancerProvider;
import dev.engine_room.flywheel.api.model.Model;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import dev.engine_room.flywheel.api.visualization.VisualizerRegistry;
import dev.lorvivik.simulatedcoasters.SimulatedCoastersBlocks;
import dev.lorvivik.simulatedcoasters.TestWorld;
import dev.lorvivik.simulatedcoasters.client.track.BezierHandleDragManager.Handle;
import dev.lorvivik.simulatedcoasters.track.anchor.CoasterAnchorpointBlockEntity;

import java.util.ArrayList;
import java.util.List;

import net.createmod.catnip.outliner.Outliner;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Matrix4f;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** A wrench click puts anchor A, joined to B, in edit mode; the player looks at A's handle from 3 blocks. */
class BezierHandleEditorTest {
    /**
     * B is four blocks east of A, and W is eight blocks west of it.
     */
    static final BlockPos A = new BlockPos(0, 64, 0);
    static final BlockPos B = new BlockPos(4, 64, 0);
    static final BlockPos W = new BlockPos(-8, 64, 0);
    Minecraft mc;
    /**
     * World position of A's handle tip on the A-B curve; addWestLeg reads it again.
     */
    Vec3 tip;

    @BeforeEach
    void editAnchorA() {
        mc = TestWorld.start();
        BezierHandleEditMode.clear();
        GLFW.heldMouseButtons.clear();
        AllKeys.ALT_MODIFIER.held = false;
        // A tick before anything is placed starts the tickers from an empty world.
        tick();
        TestWorld.anchor(A, Direction.UP);
        TestWorld.anchor(B, Direction.UP);
        TestWorld.connect(A, B);
        TestWorld.hold(AllItems.WRENCH.get(), 1);
        tip = BezierHandleDragManager.handleTip(curve(mc.level));
        // Standing three blocks north of the tip, looking at it, is the pose the hover and drag
        // tests start from.
        standAt(tip.add(0, 0, -3), tip);
        TestWorld.use(A, Direction.UP);
        // The wrench use on A put it in edit mode.
        assertEquals(A, BezierHandleEditMode.getActiveAnchor());
    }

    @Test
    void overlayDrawsCurvesInRangeAndAHandleAtEachEndOfTheEditedAnchorsCurves() {
        List<BufferBuilder.Vertex> quads = renderOverlay(BezierHandleOverlayRenderTypes.TANGENT_HANDLE_BILLBOARDS);
        // Eight vertices are two quads of four, one at each end of the A-B curve.
        assertEquals(8, quads.size(), "one quad per end of the curve");
        BufferBuilder.Vertex corner = quads.get(0);
        BufferBuilder.Vertex opposite = quads.get(2);
        // Vertices 0 and 2 are opposite corners, so their midpoint is the quad's centre; the
        // overlay draws it relative to the camera, hence the subtraction.
        assertNear(tip.subtract(mc.gameRenderer.getMainCamera().getPosition()),
            new Vec3(corner.x + opposite.x, corner.y + opposite.y, corner.z + opposite.z).scale(0.5));
        // Each segment of the curve is one line of two vertices, and each of the two handle arms
        // adds two more.
        assertEquals(2 * curve(mc.level).getSegmentCount() + 2 * 2,
            renderOverlay(BezierHandleOverlayRenderTypes.SEE_THROUGH_LINES).size(), "the curve and the two handle arms");
    }

    @Test
    void overlayDrawsAHubLegWhosePrimaryCopyLiesBeyondTheScan() {
        addWestLeg();
        int curves = curve(mc.level).getSegmentCount() + curveAt(mc.level, A, W).getSegmentCount();
        // Both of A's curves are drawn, with four arms of two vertices each, though the A-W
        // curve's primary copy is stored at W.
        assertEquals(2 * curves + 4 * 2, renderOverlay(BezierHandleOverlayRenderTypes.SEE_THROUGH_LINES).size());
    }

    @Test
    void draggingOneLegAtAHubTurnsTheOtherOpposite() {
        addWestLeg();
        beginDragAndTurnTo(tip.add(0, 0.5, 1));
        tick();
        GLFW.heldMouseButtons.clear();
        tick();
        for (Level level : new Level[] {TestWorld.server(), mc.level}) {
            // The drag moved A's axis toward B, and the other leg at the hub now points exactly
            // the opposite way on both sides.
            assertNear(curve(level).axes.getFirst().scale(-1), curveAt(level, A, W).axes.getFirst());
        }
    }

    @Test
    void hoveredHandleIsLitAndKeepsTheUseKeyFromTheWrench() {
        tick();
        assertEquals(new Handle(A, B), BezierHandleDragManager.hovered);
        List<BufferBuilder.Vertex> quads = renderOverlay(BezierHandleOverlayRenderTypes.TANGENT_HANDLE_BILLBOARDS);
        // Vertices 0 to 3 form the hovered A-B handle's quad, and the quad starting at vertex 4
        // keeps the plain colour.
        assertEquals(BezierHandleOverlay.HOVERED_HANDLE_COLOR, quads.get(0).color);
        assertEquals(BezierHandleOverlay.HANDLE_COLOR, quads.get(4).color);
        // The same wrench use that entered edit mode is taken by the hovered handle, so A stays
        // active.
        TestWorld.use(A, Direction.UP);
        assertEquals(A, BezierHandleEditMode.getActiveAnchor(), "a wrench use on the anchor would have left edit mode");
    }

    @Test
    void dragFollowsTheRayWithPreviewAndSoundAndReleaseCommitsOnBothAnchors() {
        Vec3 held = beginDragAndTurnTo(tip.add(0, 0.5, 1));
        int sounds = mc.getSoundManager().played.size();
        tick();
        // The target follows the view ray at the distance where the drag began.
        assertNear(held, BezierHandleDragManager.virtualTarget);
        assertTrue(BezierHandleDragManager.previewValid);
        assertTrue(previewTinted(BezierHandleDragManager.VALID_TINT));
        assertTrue(mc.getSoundManager().played.size() > sounds, "drag sound");
        GLFW.heldMouseButtons.clear();
        tick();
        // The committed axis is the unit direction from the curve's start to the held point.
        Vec3 axis = held.subtract(curve(mc.level).starts.getFirst()).normalize();
        for (Level level : new Level[] {TestWorld.server(), mc.level}) {
            assertNear(axis, curve(level).axes.getFirst());
            // B's copy of the same curve stores it as its second axis.
            assertNear(axis, curveAt(level, B, A).axes.getSecond());
        }
        assertFalse(previewTinted(BezierHandleDragManager.VALID_TINT), "the preview is gone");
    }

    @Test
    void hudRowsShowTheAnchorStatusThenTheDragHint() {
        assertTrue(hudRow().matches("Legs: 1 of 2 · Lift: -?\\d+\\.\\d\\d m"), hudRow());
        beginDragAndTurnTo(tip.add(0, 0, 1));
        tick();
        assertTrue(hudRow().matches("\\[Left Alt] fine adjust · Handle: \\d+\\.\\d\\d m"), hudRow());
        BezierHandleEditMode.clear();
        tick();
        // String.valueOf guards against a null row when nothing is drawn.
        assertFalse(String.valueOf(hudRow()).matches(".*(Legs|fine adjust).*"), "both rows hide outside edit mode");
    }

    @Test
    void visualDrawsTheStoredCurveAndCrumblesOnlyTheMinedOne() {
        List<Instance> made = new ArrayList<>();
        VisualizationContext ctx = () -> new InstancerProvider() {
            @Override
            public <I extends Instance> Instancer<I> instancer(InstanceType<I> type, Model model) {
                return () -> {
                    I instance = type.create();
                    made.add(instance);
                    return instance;
                };
            }
        };
        // The visual is built on whichever anchor holds the curve's primary copy.
        BlockPos host = curve(mc.level).isPrimary() ? A : B;
        var visual = VisualizerRegistry.getVisualizer(SimulatedCoastersBlocks.COASTER_ANCHORPOINT_BE.get())
                .createVisual(ctx, (CoasterAnchorpointBlockEntity) mc.level.getBlockEntity(host), 0);
        // One instance is made per curve segment.
        assertEquals(curve(mc.level).getSegmentCount(), made.size());
        List<Instance> crumbling = new ArrayList<>();
        // A pair that is not a curve of A yields no crumbling instances.
        AnchorCurveMiningFilter.beginMining(A, A.above());
        visual.collectCrumblingInstances(crumbling::add);
        assertTrue(crumbling.isEmpty());
        // Mining the B-A curve crumbles every instance of it; the static filter is cleared right
        // after so other tests do not see it.
        AnchorCurveMiningFilter.beginMining(B, A);
        visual.collectCrumblingInstances(crumbling::add);
        AnchorCurveMiningFilter.clear();
        assertEquals(made, crumbling);
    }

    @Test
    void pickRadiusAndNearestHandle() {
        TestWorld.lookAt(tip.add(0, 0.3, 0));
        tick();
        // 0.3 above the tip still picks the handle, and 0.4 does not.
        assertEquals(new Handle(A, B), BezierHandleDragManager.hovered);
        TestWorld.lookAt(tip.add(0, 0.4, 0));
        tick();
        assertNull(BezierHandleDragManager.hovered);
        // From beyond B's handle, both handles lie on the ray to A's; the nearer one is picked.
        Vec3 tipB = BezierHandleDragManager.handleTip(curveAt(mc.level, B, A));
        // The eye stands half a block past B's tip, on the line from A's tip through it, looking
        // back at A's tip.
        standAt(tipB.add(tipB.subtract(tip).normalize().scale(0.5)), tip);
        tick();
        assertEquals(new Handle(B, A), BezierHandleDragManager.hovered);
    }

    @Test
    void altScalesTheHandleMovementForFineAdjustment() {
        AllKeys.ALT_MODIFIER.held = true;
        Vec3 held = beginDragAndTurnTo(tip.add(0, 0.5, 1));
        tick();
        // The target moves only FINE_ADJUST_SCALE of the ray's offset from the tip.
        assertNear(tip.add(held.subtract(tip).scale(BezierHandleDragManager.FINE_ADJUST_SCALE)),
            BezierHandleDragManager.virtualTarget);
    }

    /** Makes A a hub with a second leg to W, whose curve's primary copy is stored at W, out of the overlay's scan. */
    void addWestLeg() {
        TestWorld.anchor(W, Direction.UP);
        TestWorld.connect(W, A);
        TestWorld.hold(AllItems.WRENCH.get(), 1);
        // The tip is read again so later aims use the A-B curve as it stands after the new leg.
        tip = BezierHandleDragManager.handleTip(curve(mc.level));
        standAt(tip.add(0, 0, -3), tip);
    }

    void tick() {
        // Edit mode ticks before the drag manager, and the curve preview ticks last.
        BezierHandleEditMode.clientTick(mc);
        BezierHandleDragManager.clientTick(mc);
        BezierHandleCurvePreviewOutliner.clientTick(mc);
    }

    /** Presses the right button on the handle, then looks at the point; returns where the ray holds the handle. */
    Vec3 beginDragAndTurnTo(Vec3 point) {
        // The first tick sets the hovered handle, and the tick after the press starts dragging it.
        tick();
        GLFW.heldMouseButtons.add(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        tick();
        // The eye is taken before turning, and the returned point is on the new ray at the tip's
        // old distance from the eye.
        Vec3 eye = mc.player.getEyePosition();
        TestWorld.lookAt(point);
        return eye.add(point.subtract(eye).normalize().scale(tip.distanceTo(eye)));
    }

    void standAt(Vec3 eye, Vec3 lookAt) {
        // moveTo takes the feet position, so the eye height is subtracted.
        TestWorld.moveTo(eye.subtract(0, mc.player.getEyeHeight(), 0), lookAt);
        TestWorld.lookAt(lookAt);
    }

    static BezierConnection curve(Level level) {
        return curveAt(level, A, B);
    }

    static BezierConnection curveAt(Level level, BlockPos at, BlockPos peer) {
        return ((CoasterAnchorpointBlockEntity) level.getBlockEntity(at)).getAnchorPeerCurvesView().get(peer);
    }

    List<BufferBuilder.Vertex> renderOverlay(net.minecraft.client.renderer.RenderType type) {
        // Old buffers are cleared so that only this frame's vertices are counted; get(type)
        // returns null if the overlay drew nothing of that type.
        mc.renderBuffers().bufferSource().buffers.clear();
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_LEVEL, new PoseStack(),
            new Matrix4f(), null, mc.gameRenderer.getMainCamera()));
        return mc.renderBuffers().bufferSource().buffers.get(type).vertices;
    }

    boolean previewTinted(int tint) {
        return Outliner.getInstance().outlines.values().stream().anyMatch(o -> o.getParams().color == tint);
    }

    String hudRow() {
        GuiGraphics gg = new GuiGraphics(mc, mc.renderBuffers().bufferSource());
        NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Post(VanillaGuiLayers.SELECTED_ITEM_NAME, gg));
        // Returns null when the layer drew no text.
        return gg.calls.isEmpty() ? null : gg.calls.get(0).text();
    }

    static void assertNear(Vec3 expected, Vec3 actual) {
        assertTrue(expected.distanceTo(actual) < 1e-3, expected + " but was " + actual);
    }
}
