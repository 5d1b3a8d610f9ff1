package dev.lorvivik.simulatedcoasters.vivecraftcompat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.mojang.blaze3d.platform.InputConstants;
import com.simibubi.create.AllKeys;

import dev.lorvivik.simulatedcoasters.SimulatedCoasters;
import dev.lorvivik.simulatedcoasters.client.cart.CoasterCartLinkSnapClient;
import dev.lorvivik.simulatedcoasters.client.item.RivetPlacementHud;
import dev.lorvivik.simulatedcoasters.client.item.RivetPlacementOutlineClient;
import dev.lorvivik.simulatedcoasters.client.track.BezierHandleDragManager;
import dev.lorvivik.simulatedcoasters.client.track.CoasterTrackPlacementNeighborSmoothSuppressClient;
import dev.lorvivik.simulatedcoasters.track.CoasterTrackPlacementNeighborSmoothSuppress;
import dev.lorvivik.simulatedcoasters.vivecraftcompat.mixin.BezierHandleDragManagerAccessor;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.client.Camera;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.client.event.ClientTickEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.transformer.meta.MixinMerged;
import org.vivecraft.api.client.VRClientAPI;

// The tests call 003's own code and the 001 methods it redirects directly: the private-build gate stays shut.
class VivecraftCoasterCompatTest {
    private static final InputConstants.Key FINE_ADJUST_KEY = InputConstants.Type.KEYSYM.getOrCreate('G');

    @BeforeAll
    static void boot() {
        ModLoader.load(Dist.CLIENT);
        Minecraft.getInstance().startSingleplayer();
        ModKeyBindings.FINE_ADJUST_TOGGLE.setKey(FINE_ADJUST_KEY);
    }

    @AfterEach
    void leaveVrAndReleaseAlt() {
        VRClientAPI.install(null);
        AllKeys.ALT_MODIFIER.held = false;
    }

    @Test
    void hostWeavesAllSixMixinsAndTheInvokerReachesCameraLookDir() {
        // Each mixin's members are merged into its target class.
        Set<String> merged = Stream.of(RivetPlacementHud.class, RivetPlacementOutlineClient.class,
                        CoasterCartLinkSnapClient.class, CoasterTrackPlacementNeighborSmoothSuppressClient.class,
                        BezierHandleDragManager.class)
                .flatMap(target -> Arrays.stream(target.getDeclaredMethods()))
                .map(method -> method.getAnnotation(MixinMerged.class)).filter(Objects::nonNull)
                .map(annotation -> annotation.mixin().substring(annotation.mixin().lastIndexOf('.') + 1))
                .collect(Collectors.toSet());
        assertEquals(Set.of("BezierHandleDragManagerAccessor", "BezierHandleDragManagerVRMixin",
                "CoasterCartLinkSnapClientVRMixin", "CoasterTrackPlacementNeighborSmoothSuppressClientVRMixin",
                "RivetPlacementHudVRMixin", "RivetPlacementOutlineClientVRMixin"), merged);

        Minecraft mc = Minecraft.getInstance();
        mc.player.setYRot(90F);
        Camera camera = mc.gameRenderer.getMainCamera();
        camera.setup(mc.level, mc.player, false, false, 1F);
        Vec3 look = BezierHandleDragManagerAccessor.coasterVR$callCameraLookDir(camera);
        assertEquals(-1.0, look.x, 1e-6);
        assertEquals(0.0, look.z, 1e-6);
    }

    @Test
    void eachFineAdjustPressFlipsTheToggleOnTheClientTick() {
        boolean before = ModKeyBindings.isFineAdjustToggledOn();
        press(1);
        assertEquals(!before, ModKeyBindings.isFineAdjustToggledOn());
        press(2);
        assertEquals(!before, ModKeyBindings.isFineAdjustToggledOn());
        press(1);
        assertEquals(before, ModKeyBindings.isFineAdjustToggledOn());
    }

    @Test
    void inVrTheToggleAnswersAltDownForEveryRedirectedRead() throws ReflectiveOperationException {
        Component hintAltUp = rivetHudHint();
        AllKeys.ALT_MODIFIER.held = true;
        Component hintAltDown = rivetHudHint();
        AllKeys.ALT_MODIFIER.held = false;

        enterVr();
        setToggle(true);
        assertEquals(List.of(true, true, true), altReads());
        assertEquals(hintAltDown, rivetHudHint());
        assertNotEquals(hintAltUp, hintAltDown);
        // The rivet goes to the crosshair point instead of the face centre, and so near the edge it has no support.
        assertEquals("Not enough support for a rivet here", useRivetNearTheStoneEdge());
    }

    @Test
    void onlyTheRealAltCountsOutsideVrOrWithTheToggleOff() throws ReflectiveOperationException {
        enterVr();
        setToggle(false);
        assertEquals(List.of(false, false, false), altReads());
        AllKeys.ALT_MODIFIER.held = true;
        assertEquals(List.of(true, true, true), altReads());

        VRClientAPI.install(null);
        AllKeys.ALT_MODIFIER.held = false;
        setToggle(true);
        assertEquals(List.of(false, false, false), altReads());
    }

    private static void press(int times) {
        for (int i = 0; i < times; i++) {
            KeyMapping.click(FINE_ADJUST_KEY);
        }
        ModKeyBindings.TickHandler.onClientTick(new ClientTickEvent.Post());
    }

    private static void setToggle(boolean on) {
        if (ModKeyBindings.isFineAdjustToggledOn() != on) {
            press(1);
        }
    }

    private static void enterVr() {
        VRClientAPI headset = new VRClientAPI();
        headset.vrActive = true;
        VRClientAPI.install(headset);
    }

    /** Link-snap suppression, the neighbour-smoothing suppress the server got, and Bezier fine adjustment. */
    private static List<Boolean> altReads() throws ReflectiveOperationException {
        Minecraft mc = Minecraft.getInstance();
        CoasterTrackPlacementNeighborSmoothSuppressClient.clientTick(mc);
        Method bezierFine = BezierHandleDragManager.class.getDeclaredMethod("isCreateAltFineDown");
        bezierFine.setAccessible(true);
        UUID serverPlayer = mc.getSingleplayerServer().getPlayerList().getPlayers().get(0).getUUID();
        return List.of(CoasterCartLinkSnapClient.isSuppressLinkSnap(),
                CoasterTrackPlacementNeighborSmoothSuppress.isSuppress(serverPlayer), (Boolean) bezierFine.invoke(null));
    }

    /** The last message after the use key with rivets in hand and the crosshair near the edge of a stone's top. */
    private static String useRivetNearTheStoneEdge() {
        Minecraft mc = Minecraft.getInstance();
        BlockPos stone = new BlockPos(0, 64, 0);
        mc.getSingleplayerServer().overworld().setBlock(stone, Blocks.STONE.defaultBlockState(), 3);
        mc.getSingleplayerServer().getPlayerList().getPlayers().get(0)
                .setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(SimulatedCoasters.RIVET.get()));
        mc.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(SimulatedCoasters.RIVET.get()));
        mc.hitResult = new BlockHitResult(new Vec3(0.5, 65, 0.95), Direction.UP, stone, false);
        mc.startUseItem();
        return mc.player.clientMessages.get(mc.player.clientMessages.size() - 1).message().getString();
    }

    /** The rivet HUD's hint row, whose [ALT] label turns white while Alt counts as down. */
    private static Component rivetHudHint() {
        Minecraft mc = Minecraft.getInstance();
        mc.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(SimulatedCoasters.RIVET.get()));
        List<Component> drawn = new ArrayList<>();
        RivetPlacementHud.render(mc, new GuiGraphics(mc, null) {
            @Override
            public int drawStringWithBackdrop(Font font, Component text, int x, int y, int width, int color) {
                drawn.add(text);
                return x;
            }
        });
        return drawn.get(0);
    }
}
