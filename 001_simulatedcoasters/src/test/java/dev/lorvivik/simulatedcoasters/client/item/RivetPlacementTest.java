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

import java.util.List;

import net.createmod.catnip.data.Pair;
import net.createmod.catnip.outliner.LineOutline;
import net.createmod.catnip.outliner.Outliner;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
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

/** Rivet placement as the player does it: a rivet in hand, aiming at a stone block, Alt, Tab and the use key. */
class RivetPlacementTest {
    private static final BlockPos STONE = new BlockPos(0, 64, 0);
    private static final Vec3 TOP_CENTER = new Vec3(0.5, 65, 0.5);
    private static final String PREVIEW = "rivet_placement_preview";

    @AfterEach
    void releaseKeys() {
        AllKeys.ALT_MODIFIER.held = false;
        GLFW.HELD_KEYS.clear();
    }

    /** A world with a stone block, the player holding rivets two blocks south of it, looking at the given point. */
    private static Minecraft standAndLookAt(Vec3 point) {
        Minecraft mc = TestWorld.start();
        TestWorld.server().setBlock(STONE, Blocks.STONE.defaultBlockState(), 3);
        // Ticked with empty hands first, so the angle starts from 0.
        RivetPlacementOutlineClient.clientTick(mc);
        TestWorld.hold(SimulatedCoasters.RIVET.get(), 4);
        TestWorld.moveTo(new Vec3(0.5, 65, 2.5), point);
        return mc;
    }

    private static Vec3 previewCenter() {
        Vec3 sum = Vec3.ZERO;
        for (int edge = 0; edge < 12; edge++) {
            LineOutline line = (LineOutline) Outliner.getInstance().outlines.get(Pair.of(PREVIEW, edge));
            sum = sum.add(line.start).add(line.end);
        }
        return sum.scale(1 / 24.0);
    }

    private static int previewColor() {
        return Outliner.getInstance().outlines.get(Pair.of(PREVIEW, 0)).getParams().color;
    }

    private static String lastSound(Minecraft mc) {
        List<SoundInstance> played = mc.getSoundManager().played;
        return played.get(played.size() - 1).getLocation().toString();
    }

    private static void assertClose(Vec3 expected, Vec3 actual) {
        assertTrue(expected.distanceTo(actual) < 1.0E-4, () -> expected + " != " + actual);
    }

    @Test
    void previewShowsWhereTheRivetWouldGo() {
        Minecraft mc = standAndLookAt(TOP_CENTER.add(0.1, 0, 0.1));
        RivetPlacementOutlineClient.clientTick(mc);
        // Snapped to the face centre, green: the whole footprint is on the stone's top.
        assertClose(TOP_CENTER.add(0, 1 / 16.0, 0), previewCenter());
        assertEquals(0x9EDE73, previewColor());

        // Alt: at the hit point, which near the edge leaves the footprint half off the face.
        AllKeys.ALT_MODIFIER.held = true;
        TestWorld.moveTo(new Vec3(0.5, 65, 2.5), new Vec3(0.5, 65, 0.9));
        RivetPlacementOutlineClient.clientTick(mc);
        assertClose(new Vec3(0.5, 65 + 1 / 16.0, 0.9), previewCenter());
        assertEquals(0xFF7171, previewColor());

        TestWorld.moveTo(new Vec3(0.5, 65, 2.5), new Vec3(0.5, 67, -3));
        RivetPlacementOutlineClient.clientTick(mc);
        assertFalse(Outliner.getInstance().outlines.containsKey(Pair.of(PREVIEW, 0)));
    }

    @Test
    void tabTurnsTheRivetAndTheHudShowsIt() throws InterruptedException {
        Minecraft mc = standAndLookAt(TOP_CENTER);
        RivetPlacementOutlineClient.clientTick(mc);
        GLFW.HELD_KEYS.add(InputConstants.KEY_TAB);
        RivetPlacementOutlineClient.clientTick(mc);
        GLFW.HELD_KEYS.clear();
        RivetPlacementOutlineClient.clientTick(mc);
        assertEquals("simulatedcoasters:rivet_rotate", lastSound(mc));
        RivetPlacementHud.clientTick(mc);
        Player.ClientMessage bar = mc.player.clientMessages.get(mc.player.clientMessages.size() - 1);
        assertTrue(bar.actionBar());
        assertEquals("Rivet angle: 45°", bar.message().getString());

        // Held for half a second, Tab turns the rivet with the mouse and keeps the player list hidden.
        GLFW.HELD_KEYS.add(InputConstants.KEY_TAB);
        RivetPlacementOutlineClient.clientTick(mc);
        Thread.sleep(510);
        RivetPlacementOutlineClient.clientTick(mc);
        assertEquals("simulatedcoasters:rivet_place", lastSound(mc));
        GuiGraphics graphics = new GuiGraphics(mc, mc.renderBuffers().bufferSource());
        assertTrue(NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Pre(VanillaGuiLayers.TAB_LIST, graphics)).isCanceled());
        NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Post(VanillaGuiLayers.SELECTED_ITEM_NAME, graphics));
        assertEquals("[Left Alt] free placement · [TAB] rotate", graphics.calls.get(0).text());
    }

    @Test
    void useOnASupportedFacePlacesTheRivet() {
        Minecraft mc = standAndLookAt(TOP_CENTER);
        mc.startUseItem();
        // The server placed it and used one rivet; the client holds it as well and animates it.
        assertEquals(3, TestWorld.serverPlayer().getMainHandItem().getCount());
        assertTrue(RivetPlacement.looksAtExistingRivet(TestWorld.server(), TestWorld.serverPlayer()));
        assertTrue(RivetPlacement.looksAtExistingRivet(mc.level, mc.player));
        assertEquals("simulatedcoasters:rivet_place", lastSound(mc));
        RivetPlacementAnimationClient.clientTick((ClientLevel) mc.level);
        assertTrue(Outliner.getInstance().outlines.keySet().stream()
                .anyMatch(k -> ((Pair<?, ?>) k).getFirst().toString().startsWith("rivet_placement_animation_")));
        // The preview is hidden over the new rivet.
        RivetPlacementOutlineClient.clientTick(mc);
        assertFalse(Outliner.getInstance().outlines.containsKey(Pair.of(PREVIEW, 0)));

        // Off the edge of the face: denied once per tick, nothing placed.
        AllKeys.ALT_MODIFIER.held = true;
        TestWorld.moveTo(new Vec3(0.5, 65, 2.5), new Vec3(0.5, 65, 0.95));
        int messages = mc.player.clientMessages.size();
        mc.startUseItem();
        mc.startUseItem();
        assertEquals("create:deny", lastSound(mc));
        assertEquals(messages + 1, mc.player.clientMessages.size());
        assertEquals("Not enough support for a rivet here",
                mc.player.clientMessages.get(messages).message().getString());
        assertEquals(3, TestWorld.serverPlayer().getMainHandItem().getCount());
    }
}
