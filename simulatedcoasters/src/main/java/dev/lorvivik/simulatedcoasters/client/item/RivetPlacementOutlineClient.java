/*
 * Runs the client side of rivet placement. Each tick, clientTick tracks Tab presses and fine
 * rotation. It then resolves the crosshair target through RivetPlacement and shows a box outline,
 * in one colour when the placement is valid and another when it is not, or clears the outline when
 * there is nothing to place. Use-key and right-click-block events both go through buildPayload,
 * which repeats that resolution. They then either send a placement payload to the server and play
 * a local place sound, or deny the click with a message. The preview angle fields are shared by
 * the tick, the mouse hook and the HUD.
 */
package dev.lorvivik.simulatedcoasters.client.item;

import com.mojang.blaze3d.platform.InputConstants;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.AllKeys;

import dev.lorvivik.simulatedcoasters.SimulatedCoasters;
import dev.lorvivik.simulatedcoasters.SimulatedCoastersSoundEvents;
import dev.lorvivik.simulatedcoasters.client.track.BezierHandleClientSounds;
import dev.lorvivik.simulatedcoasters.client.track.OrientedBoxOutlineRenderer;
import dev.lorvivik.simulatedcoasters.rivet.RivetPlacePayload;
import dev.lorvivik.simulatedcoasters.rivet.RivetPlacement;

import net.createmod.catnip.outliner.Outliner;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

/**
 * Live rivet placement preview outline and client-side rivet placement.
 */
@OnlyIn(Dist.CLIENT)
public final class RivetPlacementOutlineClient {
    private static final String OUTLINER_KEY = "rivet_placement_preview";
    private static final int OUTLINE_COLOR = 0x9EDE73;
    private static final int UNSUPPORTED_OUTLINE_COLOR = 0xFF7171;

    private static final float RIVET_ROTATE_SOUND_VOLUME = 0.85F;
    private static final float RIVET_PLACE_SOUND_VOLUME = 0.5F;
    private static final float RIVET_SOUND_PITCH_SPREAD = 0.1F;
    private static final float FINE_TUNE_ENTER_PLACE_PITCH = 0.85F;

    /**
     * A Tab press released in under this many milliseconds cycles the angle; a press held this
     * long switches to fine rotation instead.
     */
    private static final long TAB_HOLD_FINE_MS = 500L;
    /** Yaw degrees per raw mouse delta while held in fine tune. */
    private static final double FINE_ROTATION_YAW_TO_DEGREES = 0.15;

    /**
     * Game tick of the last deny, so deny feedback plays at most once per game tick; -1 means
     * there has been none yet.
     */
    private static long lastInsufficientSupportTick = -1L;
    /**
     * Integer angle read by placement and the HUD; previewYRotationDegreesExact keeps the
     * unrounded sum during fine rotation, so small mouse moves add up instead of being lost to
     * rounding.
     */
    private static int previewYRotationDegrees;
    private static double previewYRotationDegreesExact;
    /**
     * Time Tab went down, or -1 when no press is being tracked; tabWasDown gives edge detection
     * between ticks, and tabHoldPromotedToFine stops a long hold from also cycling the angle on
     * release.
     */
    private static long tabPressStartedMs = -1L;
    private static boolean tabHoldPromotedToFine;
    private static boolean tabWasDown;
    private static boolean fineRotationActive;

    private RivetPlacementOutlineClient() {
    }

    /** Base preview angle set by Tab cycling and fine rotation. */
    static int tabPreviewYRotationDegrees() {
        return previewYRotationDegrees;
    }

    /** Effective angle for the current target, as shown in the HUD and used for preview/placement. */
    static int displayPreviewYRotationDegrees(Minecraft mc) {
        // Falls back to the base angle when there is no player, level or placement target, so the
        // HUD still has a number to show.
        if (mc.player == null || mc.level == null) {
            return previewYRotationDegrees;
        }
        BlockHitResult bhr = RivetPlacement.findPlacementHit(mc.level, mc.player);
        if (bhr == null) {
            return previewYRotationDegrees;
        }
        boolean freePosition = AllKeys.altDown();
        Vec3 look = mc.player.getViewVector(1f);
        return RivetPlacement.effectiveYRotationDegrees(mc.level, bhr, freePosition, previewYRotationDegrees, look);
    }

    static boolean isFineRotationActive() {
        return fineRotationActive;
    }

    /** Hide the player list while Tab is held with a rivet in hand. */
    public static boolean shouldSuppressPlayerList(Minecraft mc) {
        // Reads the physical Tab key through GLFW, matching the Tab polling in
        // tickTabHoldAndFineRotation.
        if (mc.player == null || mc.screen != null || !holdingRivet(mc)) {
            return false;
        }
        return GLFW.glfwGetKey(mc.getWindow().getWindow(), InputConstants.KEY_TAB) == GLFW.GLFW_PRESS;
    }

    /**
     * Fine-tune Y rotation from raw mouse deltas; returns true when the movement is consumed.
     */
    public static boolean onFineRotationMouseMove(double yawDelta, double pitchDelta) {
        if (!fineRotationActive) {
            return false;
        }
        // Each raw yaw unit adds 0.15 degrees: a 100-unit sweep adds 15, and an exact total of
        // 12.4 rounds to 12 before wrapping. Near-zero deltas are skipped, yet the move is still
        // consumed, so the camera stays still while fine tuning.
        if (Math.abs(yawDelta) > 1.0E-12) {
            previewYRotationDegreesExact += yawDelta * FINE_ROTATION_YAW_TO_DEGREES;
            previewYRotationDegrees = RivetPlacement.wrapYRotationDegrees((int) Math.round(previewYRotationDegreesExact));
        }
        return true;
    }

    public static void clientTick(Minecraft mc) {
        Outliner outliner = Outliner.getInstance();
        // Leaving rivet mode drops any Tab or fine-rotation state and resets the angle to 0, so
        // the next time a rivet is held the preview starts unrotated.
        if (mc.player == null || mc.level == null || mc.options.hideGui || !holdingRivet(mc)) {
            resetTabRotationState(mc.player);
            clearPreview(outliner);
            previewYRotationDegrees = 0;
            previewYRotationDegreesExact = 0.0;
            return;
        }
        // An open screen cancels any Tab hold in progress but leaves the outline up.
        if (mc.screen != null) {
            resetTabRotationState(mc.player);
        } else {
            tickTabHoldAndFineRotation(mc);
        }

        BlockHitResult bhr = RivetPlacement.findPlacementHit(mc.level, mc.player);
        if (bhr == null) {
            clearPreview(outliner);
            return;
        }
        // Item hatches and rivets already under the crosshair get no outline; onUseItemKey and
        // onRightClickBlock skip these too and leave the click to normal handling.
        if (isItemHatch(mc.level, bhr.getBlockPos())) {
            clearPreview(outliner);
            return;
        }
        if (RivetPlacement.looksAtExistingRivet(mc.level, mc.player)) {
            clearPreview(outliner);
            return;
        }

        boolean freePosition = AllKeys.altDown();
        Vec3 look = mc.player.getViewVector(1f);
        int yRotation = RivetPlacement.effectiveYRotationDegrees(mc.level, bhr, freePosition, previewYRotationDegrees, look);
        if (RivetPlacement.crosshairTargetsExistingRivet(mc.level, bhr, freePosition, previewYRotationDegrees, look)) {
            clearPreview(outliner);
            return;
        }

        // Resolves position and face from the hit, then applies the effective angle; an
        // unsupported placement still shows its outline, only in UNSUPPORTED_OUTLINE_COLOR.
        RivetPlacement.Resolved placement = RivetPlacement.resolve(bhr, freePosition).withYRotation(yRotation);
        boolean supported = RivetPlacement.isValidPlacement(mc.level, placement);
        int outlineColor = supported ? OUTLINE_COLOR : UNSUPPORTED_OUTLINE_COLOR;
        RivetPlacement.PreviewOutline outline = RivetPlacement.previewOutline(placement);
        OrientedBoxOutlineRenderer.show(
            outliner,
            OUTLINER_KEY,
            outline.center(),
            outline.axisRight(),
            outline.axisUp(),
            outline.axisForward(),
            outline.halfRight(),
            outline.halfUp(),
            outline.halfForward(),
            outlineColor
        );
    }

    /**
     * Handles the use-item key for rivet placement; returns true when the input is consumed.
     */
    public static boolean onUseItemKey(InputEvent.InteractionKeyMappingTriggered event) {
        // Returning false leaves the key press to normal handling: a non-use key, another item in
        // that hand, an existing rivet, an item hatch or no target.
        if (!event.isUseItem()) {
            return false;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) {
            return false;
        }
        if (!mc.player.getItemInHand(event.getHand()).is(SimulatedCoasters.RIVET.get())) {
            return false;
        }
        if (RivetPlacement.looksAtExistingRivet(mc.level, mc.player)) {
            return false;
        }
        BlockHitResult bhr = RivetPlacement.findPlacementHit(mc.level, mc.player);
        if (bhr != null && isItemHatch(mc.level, bhr.getBlockPos())) {
            return false;
        }

        RivetPlacePayload payload = buildPayload(mc, event.getHand());
        if (payload == null) {
            return false;
        }
        // INVALID is a shared sentinel compared by identity: the click is consumed with no swing
        // and no packet, only the deny feedback.
        if (payload == RivetPlacePayload.INVALID) {
            rejectInvalid(mc);
            event.setCanceled(true);
            event.setSwingHand(false);
            return true;
        }
        // The place sound plays locally as soon as the payload is sent, without waiting for a
        // server reply.
        PacketDistributor.sendToServer(payload);
        playPlaceSound(mc, payload);
        event.setCanceled(true);
        event.setSwingHand(true);
        return true;
    }

    /**
     * Client-side right-click-block path for rivet placement.
     */
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // Only acts on the client with a rivet in the used hand; the server-side event passes
        // through untouched.
        if (!event.getLevel().isClientSide() || !event.getItemStack().is(SimulatedCoasters.RIVET.get())) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null || RivetPlacement.looksAtExistingRivet(mc.level, mc.player)) {
            return;
        }
        if (isItemHatch(event.getLevel(), event.getPos())) {
            return;
        }

        RivetPlacePayload payload = buildPayload(mc, event.getHand());
        if (payload == null) {
            return;
        }
        // Cancelled in both outcomes so the click goes no further, while the cancellation result
        // reports failure or success.
        event.setCanceled(true);
        if (payload == RivetPlacePayload.INVALID) {
            rejectInvalid(mc);
            event.setCancellationResult(InteractionResult.FAIL);
            return;
        }
        PacketDistributor.sendToServer(payload);
        playPlaceSound(mc, payload);
        event.setCancellationResult(InteractionResult.SUCCESS);
    }

    @Nullable
    private static RivetPlacePayload buildPayload(Minecraft mc, InteractionHand hand) {
        if (RivetPlacement.looksAtExistingRivet(mc.level, mc.player)) {
            return null;
        }
        BlockHitResult bhr = RivetPlacement.findPlacementHit(mc.level, mc.player);
        if (bhr == null) {
            return null;
        }

        boolean freePosition = AllKeys.altDown();
        Vec3 look = mc.player.getViewVector(1f);
        int yRotation = RivetPlacement.effectiveYRotationDegrees(mc.level, bhr, freePosition, previewYRotationDegrees, look);
        RivetPlacement.Resolved placement = RivetPlacement.resolve(bhr, freePosition).withYRotation(yRotation);
        if (!RivetPlacement.isValidPlacement(mc.level, placement)) {
            return RivetPlacePayload.INVALID;
        }
        return new RivetPlacePayload(
            placement.host(),
            placement.face(),
            bhr.getLocation(),
            freePosition,
            placement.yRotationDegrees(),
            hand
        );
    }

    private static void tickTabHoldAndFineRotation(Minecraft mc) {
        LocalPlayer player = mc.player;
        if (player == null) {
            return;
        }

        var window = mc.getWindow().getWindow();
        boolean tabDown = GLFW.glfwGetKey(window, InputConstants.KEY_TAB) == GLFW.GLFW_PRESS;
        long now = System.currentTimeMillis();

        // Rising edge: start timing a new press.
        if (tabDown && !tabWasDown) {
            tabPressStartedMs = now;
            tabHoldPromotedToFine = false;
        }

        // Falling edge: a press released before 500 ms that never became fine rotation advances
        // the angle through cycleYRotationDegrees and resyncs the exact value; any release then
        // ends fine rotation.
        if (!tabDown && tabWasDown) {
            if (!tabHoldPromotedToFine && tabPressStartedMs >= 0L && now - tabPressStartedMs < TAB_HOLD_FINE_MS) {
                previewYRotationDegrees = RivetPlacement.cycleYRotationDegrees(previewYRotationDegrees);
                previewYRotationDegreesExact = previewYRotationDegrees;
                playRotateSound(mc);
            }
            resetTabRotationState(player);
        }
        tabWasDown = tabDown;

        // Holding past the threshold enters fine rotation once; for example, a press at 1000 ms
        // still down at 1500 ms qualifies. The promoted flag then keeps the release from also
        // cycling the angle.
        if (tabDown && !fineRotationActive && tabPressStartedMs >= 0L && now - tabPressStartedMs >= TAB_HOLD_FINE_MS) {
            enterFineRotation(mc);
            tabHoldPromotedToFine = true;
        }
    }

    private static void enterFineRotation(Minecraft mc) {
        if (mc.player == null) {
            return;
        }
        fineRotationActive = true;
        // Seeds the exact accumulator from the current integer angle, so fine tuning continues
        // from it.
        previewYRotationDegreesExact = previewYRotationDegrees;
        playFineTuneEnterSound(mc);
    }

    private static void exitFineRotation() {
        if (fineRotationActive) {
            // Commits the fine-tuned value, rounded and wrapped, as the base angle.
            previewYRotationDegrees = RivetPlacement.wrapYRotationDegrees((int) Math.round(previewYRotationDegreesExact));
        }
        fineRotationActive = false;
    }

    private static void resetTabRotationState(@Nullable LocalPlayer player) {
        tabPressStartedMs = -1L;
        tabHoldPromotedToFine = false;
        // Clearing tabWasDown means a Tab key still held after a reset counts as a fresh press on
        // the next tick.
        tabWasDown = false;
        exitFineRotation();
    }

    private static void clearPreview(Outliner outliner) {
        OrientedBoxOutlineRenderer.clear(outliner, OUTLINER_KEY);
    }

    private static void playRotateSound(Minecraft mc) {
        if (mc.level == null) {
            return;
        }
        RandomSource random = mc.level.getRandom();
        // Two uniform floats in [0, 1) give a pitch in (0.9, 1.1); for example, 0.7 and 0.2 give 1
        // + 0.5 × 0.1 = 1.05.
        float pitch = 1f + (random.nextFloat() - random.nextFloat()) * RIVET_SOUND_PITCH_SPREAD;
        BezierHandleClientSounds.playCreateUi(SimulatedCoastersSoundEvents.RIVET_ROTATE.get(), RIVET_ROTATE_SOUND_VOLUME, pitch);
    }

    private static void playFineTuneEnterSound(Minecraft mc) {
        if (mc.level == null || mc.player == null) {
            return;
        }
        RandomSource random = mc.level.getRandom();
        // The place sound, with pitch centred on 0.85 and played at the eyes, marks the switch
        // into fine rotation.
        float pitch = FINE_TUNE_ENTER_PLACE_PITCH + (random.nextFloat() - random.nextFloat()) * RIVET_SOUND_PITCH_SPREAD;
        Vec3 pos = mc.player.getEyePosition();
        mc.getSoundManager().play(
            new SimpleSoundInstance(
                SimulatedCoastersSoundEvents.RIVET_PLACE.get(),
                SoundSource.BLOCKS,
                RIVET_PLACE_SOUND_VOLUME,
                pitch,
                random,
                pos.x,
                pos.y,
                pos.z
            )
        );
    }

    private static void playPlaceSound(Minecraft mc, RivetPlacePayload payload) {
        if (mc.level == null) {
            return;
        }
        // Rebuilds a hit from the payload, so the sound comes from the same face anchor the
        // placement resolves to.
        BlockHitResult hit = new BlockHitResult(payload.hitLocation(), payload.face(), payload.host(), false);
        RivetPlacement.Resolved placement = RivetPlacement.resolve(hit, payload.freePosition())
            .withYRotation(payload.yRotationDegrees());
        Vec3 pos = RivetPlacement.faceAnchorWorld(mc.level, placement);
        RandomSource random = mc.level.getRandom();
        float pitch = 1f + (random.nextFloat() - random.nextFloat()) * RIVET_SOUND_PITCH_SPREAD;
        mc.getSoundManager().play(
            new SimpleSoundInstance(
                SimulatedCoastersSoundEvents.RIVET_PLACE.get(),
                SoundSource.BLOCKS,
                RIVET_PLACE_SOUND_VOLUME,
                pitch,
                random,
                pos.x,
                pos.y,
                pos.z
            )
        );
    }

    private static void rejectInvalid(Minecraft mc) {
        // mc.level and mc.player are read without checks, which holds because both callers return
        // earlier when either is null.
        long tick = mc.level.getGameTime();
        if (tick == lastInsufficientSupportTick) {
            return;
        }
        lastInsufficientSupportTick = tick;
        BezierHandleClientSounds.playCreateDeny();
        mc.player.displayClientMessage(
            Component.translatable("simulatedcoasters.rivet.insufficient_support").withStyle(ChatFormatting.RED),
            true
        );
    }

    private static boolean isItemHatch(Level level, BlockPos pos) {
        // Hatch blocks are excluded from both preview and placement, leaving clicks on them to
        // their normal handling.
        return AllBlocks.ITEM_HATCH.has(level.getBlockState(pos));
    }

    private static boolean holdingRivet(Minecraft mc) {
        Item rivet = SimulatedCoasters.RIVET.get();
        return mc.player.getMainHandItem().is(rivet) || mc.player.getOffhandItem().is(rivet);
    }
}
