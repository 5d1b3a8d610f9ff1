/*
 * Boots a client with the mod loaded and a singleplayer world, then checks the Vivecraft
 * compatibility layer through the mod's own classes. It checks that six mixins were merged into
 * their target classes and that the camera invoker works. It checks that each fine-adjust key
 * press flips a toggle on the client tick, and that in VR with the toggle on, the three Alt reads
 * report down. It also checks that in VR, handle picking aims from the main-hand controller and
 * the held use key can drag a handle. All tests share one client, world and player, so the anchors
 * placed by editAnchorA stay for later tests, and the fine-adjust toggle carries over, which is
 * why tests set it with setToggle.
 */
package dev.lorvivik.simulatedcoasters.vivecraftcompat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.InputConstants;
import com.simibubi.create.AllItems;
import com.simibubi.create.AllKeys;

import dev.lorvivik.simulatedcoasters.SimulatedCoasters;
import dev.lorvivik.simulatedcoasters.SimulatedCoastersBlocks;
import dev.lorvivik.simulatedcoasters.client.cart.CoasterCartLinkSnapClient;
import dev.lorvivik.simulatedcoasters.client.item.RivetPlacementHud;
import dev.lorvivik.simulatedcoasters.client.item.RivetPlacementOutlineClient;
import dev.lorvivik.simulatedcoasters.client.track.BezierHandleDragManager;
import dev.lorvivik.simulatedcoasters.client.track.BezierHandleEditMode;
import dev.lorvivik.simulatedcoasters.client.track.CoasterTrackPlacementNeighborSmoothSuppressClient;
import dev.lorvivik.simulatedcoasters.track.CoasterPeerCurveHandleLengths;
import dev.lorvivik.simulatedcoasters.track.CoasterTrackPlacementNeighborSmoothSuppress;
import dev.lorvivik.simulatedcoasters.track.anchor.CoasterAnchorpointBlock;
import dev.lorvivik.simulatedcoasters.track.anchor.CoasterAnchorpointBlockEntity;
import dev.lorvivik.simulatedcoasters.vivecraftcompat.mixin.BezierHandleDragManagerAccessor;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Set;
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
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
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
import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.transformer.meta.MixinMerged;
import org.vivecraft.api.client.VRClientAPI;
import org.vivecraft.api.data.VRBodyPartData;
import org.vivecraft.api.data.VRPose;

// The tests call this mod's own code and the coaster methods it redirects directly: the private-build gate stays shut.
class VivecraftCoasterCompatTest {
    /**
     * Bound to the fine-adjust toggle in boot and clicked by press; KeyMapping.click counts a
     * press only for a mapping bound to this same key.
     */
    private static final InputConstants.Key FINE_ADJUST_KEY = InputConstants.Type.KEYSYM.getOrCreate('G');

    /**
     * Runs once for the whole class, so every test shares this client, its world and its player.
     */
    @BeforeAll
    static void boot() {
        ModLoader.load(Dist.CLIENT);
        Minecraft.getInstance().startSingleplayer();
        // Binding the toggle to G lets press reach it through KeyMapping.click(FINE_ADJUST_KEY).
        ModKeyBindings.FINE_ADJUST_TOGGLE.setKey(FINE_ADJUST_KEY);
    }

    /**
     * Undoes what enterVr, the Alt tests and the drag test leave behind, so the next test starts
     * outside VR with nothing held. The toggle is not reset here.
     */
    @AfterEach
    void leaveVrAndReleaseKeys() {
        VRClientAPI.install(null);
        AllKeys.ALT_MODIFIER.held = false;
        Minecraft.getInstance().options.keyUse.setDown(false);
        GLFW.heldMouseButtons.clear();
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
        // Each name is the part after the last dot of MixinMerged.mixin(), and the set keeps one
        // entry per mixin however many methods it merged. A mixin that merged nothing into these
        // five targets would be missing from the set.
        assertEquals(Set.of("BezierHandleDragManagerAccessor", "BezierHandleDragManagerVRMixin",
                "CoasterCartLinkSnapClientVRMixin", "CoasterTrackPlacementNeighborSmoothSuppressClientVRMixin",
                "RivetPlacementHudVRMixin", "RivetPlacementOutlineClientVRMixin"), merged);

        Minecraft mc = Minecraft.getInstance();
        // In vanilla's convention, x = -sin(yaw) and z = cos(yaw), so yaw 90 gives x -1 and z 0.
        // setup is needed so the camera takes the player's new rotation before the invoker reads
        // it.
        mc.player.setYRot(90F);
        Camera camera = mc.gameRenderer.getMainCamera();
        camera.setup(mc.level, mc.player, false, false, 1F);
        Vec3 look = BezierHandleDragManagerAccessor.coasterVR$callCameraLookDir(camera);
        assertEquals(-1.0, look.x, 1e-6);
        assertEquals(0.0, look.z, 1e-6);
    }

    @Test
    void eachFineAdjustPressFlipsTheToggleOnTheClientTick() {
        // Results are compared with the state at the start because the toggle carries over between
        // tests. One press gives !before, two more give !before again, and one more gives before.
        boolean before = ModKeyBindings.isFineAdjustToggledOn();
        press(1);
        assertEquals(!before, ModKeyBindings.isFineAdjustToggledOn());
        // Two presses in one tick cancel out.
        press(2);
        assertEquals(!before, ModKeyBindings.isFineAdjustToggledOn());
        press(1);
        assertEquals(before, ModKeyBindings.isFineAdjustToggledOn());
    }

    @Test
    void inVrTheToggleAnswersAltDownForEveryRedirectedRead() throws ReflectiveOperationException {
        // These hints are captured outside VR with the real Alt up and then down, as references
        // for the HUD once the toggle stands in for Alt.
        Component hintAltUp = rivetHudHint();
        AllKeys.ALT_MODIFIER.held = true;
        Component hintAltDown = rivetHudHint();
        AllKeys.ALT_MODIFIER.held = false;

        enterVr();
        setToggle(true);
        // The real Alt is up here, so each true comes from the toggle alone.
        assertEquals(List.of(true, true, true), altReads());
        assertEquals(hintAltDown, rivetHudHint());
        // Without this check, matching hintAltDown would prove nothing if Alt made no difference
        // to the hint.
        assertNotEquals(hintAltUp, hintAltDown);
        // The rivet goes to the crosshair point instead of the face centre, and so near the edge it has no support.
        assertEquals("Not enough support for a rivet here", useRivetNearTheStoneEdge());
    }

    @Test
    void onlyTheRealAltCountsOutsideVrOrWithTheToggleOff() throws ReflectiveOperationException {
        // VR alone does not stand in for Alt, and the real Alt still counts in VR.
        enterVr();
        setToggle(false);
        assertEquals(List.of(false, false, false), altReads());
        AllKeys.ALT_MODIFIER.held = true;
        assertEquals(List.of(true, true, true), altReads());

        // The reverse case: the toggle on without a headset counts for nothing.
        VRClientAPI.install(null);
        AllKeys.ALT_MODIFIER.held = false;
        setToggle(true);
        assertEquals(List.of(false, false, false), altReads());
    }

    @Test
    void inVrHandlePickingCastsFromTheMainHandController() {
        Vec3 tip = editAnchorA();
        Minecraft mc = Minecraft.getInstance();
        // editAnchorA leaves the eyes facing the tip along +z. Pitch 90 turns the camera straight
        // down, so a pick cast from the camera misses the tip.
        mc.player.setXRot(90F);
        mc.gameRenderer.getMainCamera().setup(mc.level, mc.player, false, false, 1F);
        tickEditor();
        assertFalse(BezierHandleDragManager.shouldSuppressVanillaUse(mc));
        // The controller sits 2 blocks on the -x side of the tip and points along +x, so its ray
        // passes through the tip. Suppression turning on shows that the pick now casts from the
        // main hand.
        enterVr().worldRenderPose = new VRPose(new VRBodyPartData(tip.add(-2, 0, 0), new Vec3(1, 0, 0)));
        tickEditor();
        assertTrue(BezierHandleDragManager.shouldSuppressVanillaUse(mc));
    }

    @Test
    void inVrTheHeldUseKeyDragsAHandleWithoutAMouse() {
        editAnchorA();
        Minecraft mc = Minecraft.getInstance();
        mc.options.keyUse.setDown(true);
        tickEditor();
        assertFalse(BezierHandleDragManager.shouldShowBezierSnapControlHint(), "outside VR the use key is no mouse");
        enterVr();
        // The second tick with the key still held shows that the drag survives, not only that it
        // starts.
        tickEditor();
        tickEditor();
        assertTrue(BezierHandleDragManager.shouldShowBezierSnapControlHint(), "the drag began and goes on");
        mc.options.keyUse.setDown(false);
        // With the use key released and no mouse button held, the drag ends.
        tickEditor();
        assertFalse(BezierHandleDragManager.shouldShowBezierSnapControlHint(), "released: the real button, up, counts");
        // The right button is held through the GLFW stub's set, showing that in VR the use key is
        // added to the mouse rather than put in its place.
        GLFW.heldMouseButtons.add(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        tickEditor();
        assertTrue(BezierHandleDragManager.shouldShowBezierSnapControlHint(), "the real button still counts in VR");
    }

    private static void press(int times) {
        // Each click counts one press on the mapping bound to G. The handler's client tick then
        // applies the count, so two presses give two flips and no net change.
        for (int i = 0; i < times; i++) {
            KeyMapping.click(FINE_ADJUST_KEY);
        }
        ModKeyBindings.TickHandler.onClientTick(new ClientTickEvent.Post());
    }

    private static void setToggle(boolean on) {
        // Presses once only when the state differs, since the toggle is left over from earlier
        // tests.
        if (ModKeyBindings.isFineAdjustToggledOn() != on) {
            press(1);
        }
    }

    /**
     * A fresh headset reports VR active with no pose, so worldRenderPose stays null until a caller
     * sets it on the returned object.
     */
    private static VRClientAPI enterVr() {
        VRClientAPI headset = new VRClientAPI();
        headset.vrActive = true;
        VRClientAPI.install(headset);
        return headset;
    }

    /** Link-snap suppression, the neighbour-smoothing suppress the server got, and Bezier fine adjustment. */
    private static List<Boolean> altReads() throws ReflectiveOperationException {
        Minecraft mc = Minecraft.getInstance();
        // clientTick runs first, so the neighbour-smoothing suppress the server got reflects the
        // current Alt state before it is read for this player's UUID.
        CoasterTrackPlacementNeighborSmoothSuppressClient.clientTick(mc);
        // The method is private, so it is reached by reflection and invoked on null as a static
        // method.
        Method bezierFine = BezierHandleDragManager.class.getDeclaredMethod("isCreateAltFineDown");
        bezierFine.setAccessible(true);
        return List.of(CoasterCartLinkSnapClient.isSuppressLinkSnap(),
                CoasterTrackPlacementNeighborSmoothSuppress.isSuppress(serverPlayer().getUUID()),
                (Boolean) bezierFine.invoke(null));
    }

    /**
     * Anchors A and B joined by track, a wrench in hand and A in edit mode, the eyes 3 blocks before the tip of A's
     * tangent handle and looking at it; returns that tip.
     */
    private static Vec3 editAnchorA() {
        Minecraft mc = Minecraft.getInstance();
        BlockPos a = new BlockPos(0, 64, 0);
        BlockPos b = new BlockPos(4, 64, 0);
        // Anchors and track are built only on the first call. Later calls find A's block entity in
        // the shared world and reuse them.
        if (!(mc.level.getBlockEntity(a) instanceof CoasterAnchorpointBlockEntity)) {
            for (BlockPos anchor : List.of(a, b)) {
                // Flag 3 both updates neighbours and sends the change to clients.
                mc.getSingleplayerServer().overworld().setBlock(anchor, SimulatedCoastersBlocks.COASTER_ANCHORPOINT
                        .get().defaultBlockState().setValue(CoasterAnchorpointBlock.FACING, Direction.UP), 3);
            }
            // Creative building on both copies of the player, so the uses below don't consume the
            // held stack.
            mc.player.getAbilities().instabuild = true;
            serverPlayer().getAbilities().instabuild = true;
            hold(SimulatedCoasters.COASTER_TRACK.get());
            // Using the track item on A and then on B joins them with track.
            use(a);
            use(b);
            mc.getSingleplayerServer().tickServer(() -> true);
        }
        // Control point 0 of A's curve toward B is the tip of A's tangent handle, the point the
        // editing tests aim at.
        Vec3 tip = CoasterPeerCurveHandleLengths.controlPointWorld(
                ((CoasterAnchorpointBlockEntity) mc.level.getBlockEntity(a)).getAnchorPeerCurvesView().get(b), 0);
        // The feet are set one eye height lower, so the eyes are 3 blocks toward -z from the tip.
        // With yaw 0 (facing +z) and pitch 0, they look straight at it.
        mc.player.setPos(tip.add(0, -mc.player.getEyeHeight(), -3));
        mc.player.setYRot(0F);
        mc.player.setXRot(0F);
        mc.gameRenderer.getMainCamera().setup(mc.level, mc.player, false, false, 1F);
        hold(AllItems.WRENCH.get());
        // Clears any edit mode left by an earlier test, so using the wrench on A starts editing A.
        BezierHandleEditMode.clear();
        use(a);
        return tip;
    }

    /**
     * Stands in for one client tick of the handle editor, with edit mode ticking before the drag
     * manager.
     */
    private static void tickEditor() {
        BezierHandleEditMode.clientTick(Minecraft.getInstance());
        BezierHandleDragManager.clientTick(Minecraft.getInstance());
    }

    private static ServerPlayer serverPlayer() {
        // Takes the first listed player as the server copy of the client's player.
        return Minecraft.getInstance().getSingleplayerServer().getPlayerList().getPlayers().get(0);
    }

    private static void hold(Item item) {
        // Both copies get the stack, so client and server agree on the item for uses that reach
        // the server.
        Minecraft.getInstance().player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item, 64));
        serverPlayer().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item, 64));
    }

    /** Aims at the top of the block and presses the use key. */
    private static void use(BlockPos pos) {
        // The hit is the centre of the block's top face on UP, so startUseItem acts as if the
        // crosshair rested there.
        Minecraft.getInstance().hitResult =
                new BlockHitResult(Vec3.atCenterOf(pos).add(0, 0.5, 0), Direction.UP, pos, false);
        Minecraft.getInstance().startUseItem();
    }

    /** The last message after the use key with rivets in hand and the crosshair near the edge of a stone's top. */
    private static String useRivetNearTheStoneEdge() {
        Minecraft mc = Minecraft.getInstance();
        BlockPos stone = new BlockPos(0, 64, 8);
        mc.getSingleplayerServer().overworld().setBlock(stone, Blocks.STONE.defaultBlockState(), 3);
        hold(SimulatedCoasters.RIVET.get());
        // Stone at z 8 spans z 8 to 9, so this point is centred in x but only 0.05 from the +z
        // edge of the top face at y 65.
        mc.hitResult = new BlockHitResult(new Vec3(0.5, 65, 8.95), Direction.UP, stone, false);
        mc.startUseItem();
        // The last client message is taken as the outcome of this use.
        return mc.player.clientMessages.get(mc.player.clientMessages.size() - 1).message().getString();
    }

    /** The rivet HUD's hint row, whose [ALT] label turns white while Alt counts as down. */
    private static Component rivetHudHint() {
        Minecraft mc = Minecraft.getInstance();
        hold(SimulatedCoasters.RIVET.get());
        List<Component> drawn = new ArrayList<>();
        // The overridden drawStringWithBackdrop records each text instead of drawing it and
        // returns x.
        RivetPlacementHud.render(mc, new GuiGraphics(mc, null) {
            @Override
            public int drawStringWithBackdrop(Font font, Component text, int x, int y, int width, int color) {
                drawn.add(text);
                return x;
            }
        });
        // The first drawn text is the hint row; get(0) would throw if the HUD drew nothing, which
        // is why rivets are held first.
        return drawn.get(0);
    }
}
