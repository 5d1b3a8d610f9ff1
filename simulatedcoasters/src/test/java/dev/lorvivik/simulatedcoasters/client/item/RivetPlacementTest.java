/*
 * Drives rivet placement from the client against a stone block at STONE, with four rivets in the
 * main hand and the crosshair set by hand on the stone's top face. Each test begins with start(),
 * then calls RivetPlacementOutlineClient, RivetPlacementHud and mc.startUseItem directly. It
 * checks the shared Outliner map, played sounds, chat messages and the server player's stack
 * count. Alt and Tab live in static state (AllKeys.ALT_MODIFIER.held, GLFW.heldKeys), which
 * releaseKeys resets after every test. valid() asks the server level directly, with no input at
 * all.
 */
package dev.lorvivik.simulatedcoasters.client.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.InputConstants;
import com.simibubi.create.AllKeys;

import dev.lorvivik.simulatedcoasters.SimulatedCoasters;
import dev.lorvivik.simulatedcoasters.TestWorld;
import dev.lorvivik.simulatedcoasters.client.rivet.RivetPlacementAnimationClient;
import dev.lorvivik.simulatedcoasters.rivet.RivetPlacePayload;
import dev.lorvivik.simulatedcoasters.rivet.RivetPlacement;

import java.util.Map;

import net.createmod.catnip.data.Pair;
import net.createmod.catnip.outliner.LineOutline;
import net.createmod.catnip.outliner.Outline;
import net.createmod.catnip.outliner.Outliner;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Rivets in hand before a stone block; Alt, Tab, the mouse and the use key. */
class RivetPlacementTest {
    /**
     * The stone's top face lies at y 65, which is why every aimed or sent point uses y 65.
     */
    private static final BlockPos STONE = new BlockPos(0, 64, 0);
    /**
     * A live view of the outliner's map, so the client tickers' outlines show up here without
     * fetching it again.
     */
    private static final Map<Object, Outline> OUTLINES = Outliner.getInstance().outlines;
    /**
     * Key of the first of the preview's edges in the outliner map; its absence means no preview is
     * drawn.
     */
    private static final Pair<String, Integer> PREVIEW_EDGE = Pair.of("rivet_placement_preview", 0);

    @AfterEach
    void releaseKeys() {
        // Static key state outlives a test, so a held Alt or Tab would otherwise leak into the
        // next one.
        AllKeys.ALT_MODIFIER.held = false;
        GLFW.heldKeys.clear();
    }

    /** Ticked with empty hands, so the angle starts at 0, then rivets in hand, aiming at the stone's top. */
    private static Minecraft start() {
        Minecraft mc = TestWorld.start();
        // Flag 3 is the vanilla update-neighbours plus send-to-clients combination, so the client
        // level sees the stone too.
        TestWorld.server().setBlock(STONE, Blocks.STONE.defaultBlockState(), 3);
        RivetPlacementOutlineClient.clientTick(mc);
        // A count of four lets the tests see a placement as the server stack dropping to 3.
        TestWorld.hold(SimulatedCoasters.RIVET.get(), 4);
        aim(0.5, 0.5);
        return mc;
    }

    /** The player turns to this point of the stone's top, and the crosshair is on it. */
    private static void aim(double x, double z) {
        Vec3 point = new Vec3(x, 65, z);
        // The player stands two blocks south of the face's centre, at the height of the face,
        // looking at the point.
        TestWorld.moveTo(new Vec3(0.5, 65, 2.5), point);
        // The hit result is set directly rather than ray-cast, so the client code sees exactly
        // this face and point.
        Minecraft.getInstance().hitResult = new BlockHitResult(point, Direction.UP, STONE, false);
    }

    private static boolean rivetOnServer(Minecraft mc) {
        // The query runs against the server level, so true means the rivet was actually stored and
        // not only predicted on the client.
        return RivetPlacement.crosshairTargetsExistingRivet(TestWorld.server(), (BlockHitResult) mc.hitResult, false, 0,
                Vec3.ZERO);
    }

    /** Edge 0 of the preview starts at its west, bottom, south corner. */
    private static void assertPreview(int color, double x, double z) {
        Outline edge = OUTLINES.get(PREVIEW_EDGE);
        // At a centre of (0.5, 0.5), the corner is expected at (0.3125, 65, 0.6875), which is
        // 0.1875 west and south of the centre.
        assertTrue(((LineOutline) edge).start.distanceTo(new Vec3(x - 0.1875, 65, z + 0.1875)) < 1.0E-4);
        assertEquals(color, edge.getParams().color);
    }

    private static String lastSound(Minecraft mc) {
        // Takes the most recent entry; this throws if no sound has played yet.
        return mc.getSoundManager().played.get(mc.getSoundManager().played.size() - 1).getLocation().toString();
    }

    /** Presses Tab, or lets it go when held, and ticks. */
    private static void tab(Minecraft mc) {
        // remove returns true only if Tab was down, so two calls make one tap: a press, then a
        // release.
        if (!GLFW.heldKeys.remove(InputConstants.KEY_TAB)) {
            GLFW.heldKeys.add(InputConstants.KEY_TAB);
        }
        RivetPlacementOutlineClient.clientTick(mc);
    }

    private static boolean valid(BlockHitResult hit, boolean alt, int degrees) {
        // The resolved placement is turned to the given angle before the server level judges its
        // support.
        return RivetPlacement.isValidPlacement(TestWorld.server(), RivetPlacement.resolve(hit, alt).withYRotation(degrees));
    }

    @Test
    void previewShowsWhereTheRivetWouldGo() {
        Minecraft mc = start();
        // Without Alt the aim point 0.6, 0.6 snaps to the face centre, as the next assertion
        // expects.
        aim(0.6, 0.6);
        RivetPlacementOutlineClient.clientTick(mc);
        // The first colour is the one the preview uses for a spot it accepts.
        assertPreview(0x9EDE73, 0.5, 0.5);
        // Alt keeps the hit point, here so near the edge that the rivet hangs over.
        AllKeys.ALT_MODIFIER.held = true;
        aim(0.5, 0.9);
        RivetPlacementOutlineClient.clientTick(mc);
        // Here the preview keeps the raw point 0.5, 0.9 and takes the other colour, the one for
        // the overhanging spot.
        assertPreview(0xFF7171, 0.5, 0.9);
        // With nothing in the crosshair the next tick removes the preview.
        mc.hitResult = null;
        RivetPlacementOutlineClient.clientTick(mc);
        assertNull(OUTLINES.get(PREVIEW_EDGE));
    }

    @Test
    void tabTurnsTheRivetAndTheHudShowsIt() throws InterruptedException {
        Minecraft mc = start();
        // One tap turns the rivet to 45 degrees and plays the rotate sound.
        tab(mc);
        tab(mc);
        assertEquals("simulatedcoasters:rivet_rotate", lastSound(mc));
        // Held, Tab hands the mouse to the rivet (45 - 400 * 0.15 wraps to 345) and hides the player list.
        tab(mc);
        // The wait lets the still-pressed Tab count as held rather than as another tap.
        Thread.sleep(510);
        RivetPlacementOutlineClient.clientTick(mc);
        float yaw = mc.player.getYRot();
        mc.mouseHandler.onMove(-400, 0);
        mc.mouseHandler.turnPlayer();
        // An unchanged yaw shows that the mouse motion went to the rivet and not to the player's
        // view.
        assertEquals(yaw, mc.player.getYRot());
        RivetPlacementHud.clientTick(mc);
        assertEquals("Rivet angle: 345°", mc.player.clientMessages.get(mc.player.clientMessages.size() - 1).message()
                .getString());
        GuiGraphics gui = new GuiGraphics(mc, mc.renderBuffers().bufferSource());
        // The player list is hidden by cancelling the pre-render event of its layer.
        assertTrue(NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Pre(VanillaGuiLayers.TAB_LIST, gui)).isCanceled());
        // The hint is drawn during the selected-item-name layer, so posting that event captures
        // its text in gui.calls.
        NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Post(VanillaGuiLayers.SELECTED_ITEM_NAME, gui));
        assertEquals("[Left Alt] free placement · [TAB] rotate", gui.calls.get(0).text());
    }

    @Test
    void useOnTheFacePlacesTheRivetAndOffTheFaceIsDenied() {
        Minecraft mc = start();
        // Without Alt the use places at the face centre, and the server stack goes from 4 to 3.
        mc.startUseItem();
        assertEquals(3, TestWorld.serverPlayer().getMainHandItem().getCount());
        assertTrue(rivetOnServer(mc));
        // The client-side check also sees the rivet.
        assertTrue(RivetPlacement.looksAtExistingRivet(mc.level, mc.player));
        RivetPlacementAnimationClient.clientTick((ClientLevel) mc.level);
        // The animation outline is keyed by the resolved placement's string form, so it matches
        // only this exact placement.
        assertTrue(OUTLINES.containsKey(Pair.of("rivet_placement_animation_" + RivetPlacement.resolve(
                (BlockHitResult) mc.hitResult, false), 0)));
        RivetPlacementOutlineClient.clientTick(mc);
        // Once the crosshair is on a placed rivet, the preview is not drawn.
        assertNull(OUTLINES.get(PREVIEW_EDGE));

        AllKeys.ALT_MODIFIER.held = true;
        aim(0.5, 0.95);
        mc.startUseItem();
        // The second denied use still leaves one chat message, so a repeated denial does not add
        // another line.
        mc.startUseItem();
        assertEquals("create:deny", lastSound(mc));
        assertEquals(1, mc.player.clientMessages.size());
        assertEquals("Not enough support for a rivet here", mc.player.clientMessages.get(0).message().getString());
        assertEquals(3, TestWorld.serverPlayer().getMainHandItem().getCount());
    }

    @Test
    void supportNeedsEveryCornerOnTheFace() {
        start();
        for (Direction face : Direction.values()) {
            // The offset lies within the face: along x for the top and bottom faces, and along y
            // for the four side faces.
            Vec3 off = face.getAxis() == Direction.Axis.Y ? new Vec3(0.3, 0, 0) : new Vec3(0, 0.3, 0);
            BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(STONE)
                    .add(Vec3.atLowerCornerOf(face.getNormal()).scale(0.5)).add(off), face, STONE, false);
            // Without Alt the hit snaps to the face centre, so even a 45-degree turn fits.
            assertTrue(valid(hit, false, 45));
            // 0.3 off centre fits square-on, but not turned 45 degrees.
            assertTrue(valid(hit, true, 0));
            // With the preview's half-width of 0.1875, square-on the rivet reaches 0.3 + 0.1875 =
            // 0.4875, inside the 0.5 half-face. Turned 45 degrees its half-diagonal is about
            // 0.265, so it reaches about 0.565 and overhangs.
            assertFalse(valid(hit, true, 45), face::toString);
        }
        // A hit on the top of the air block above the stone has nothing under it, so it is
        // refused.
        assertFalse(valid(new BlockHitResult(new Vec3(0.5, 66, 0.5), Direction.UP, STONE.above(), false), false, 0));
    }

    @Test
    void serverRefusesAnUnsupportedOutOfReachOrOverlappingPlacement() {
        Minecraft mc = start();
        // A payload sent straight to the server with Alt, at z 0.95 near the edge, where the rivet
        // hangs over.
        PacketDistributor.sendToServer(new RivetPlacePayload(STONE, Direction.UP, new Vec3(0.5, 65, 0.95), true, 0,
                InteractionHand.MAIN_HAND));
        // The player is moved to 11.5 blocks from the face centre before the next payload, so that
        // request is out of reach.
        TestWorld.moveTo(new Vec3(0.5, 65, 12), new Vec3(0.5, 65, 0.5));
        PacketDistributor.sendToServer(new RivetPlacePayload(STONE, Direction.UP, new Vec3(0.5, 65, 0.5), false, 0,
                InteractionHand.MAIN_HAND));
        // The stack is still at 4, so the server refused both payloads.
        assertEquals(4, TestWorld.serverPlayer().getMainHandItem().getCount());
        aim(0.5, 0.5);
        assertFalse(rivetOnServer(mc));
        // One placed, then with Alt one a quarter block beside it, where the preview hides.
        mc.startUseItem();
        AllKeys.ALT_MODIFIER.held = true;
        aim(0.75, 0.5);
        mc.startUseItem();
        // Only one rivet was taken; the second, 0.25 from the first, overlaps its 0.375-wide
        // footprint and is refused.
        assertEquals(3, TestWorld.serverPlayer().getMainHandItem().getCount());
    }
}
