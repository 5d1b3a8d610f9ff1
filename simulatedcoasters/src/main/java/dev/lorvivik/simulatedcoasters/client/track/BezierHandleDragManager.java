package dev.lorvivik.simulatedcoasters.client.track;

import com.simibubi.create.AllKeys;
import com.simibubi.create.AllSoundEvents;
import com.simibubi.create.content.trains.track.BezierConnection;

import dev.lorvivik.simulatedcoasters.track.CoasterBezierHandleEdit;
import dev.lorvivik.simulatedcoasters.track.CoasterBezierHandleEditPayload;
import dev.lorvivik.simulatedcoasters.track.CoasterPeerCurveHandleLengths;
import dev.lorvivik.simulatedcoasters.track.CoasterTrackPlacement;
import dev.lorvivik.simulatedcoasters.track.anchor.CoasterAnchorpointBlockEntity;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.createmod.catnip.animation.AnimationTickHolder;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.util.FastColor;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;
import org.lwjgl.glfw.GLFW;

/**
 * In-world Bezier handle editor for the anchor selected by {@link BezierHandleEditMode}: the right
 * mouse button drags the hovered tangent handle, and its release commits the curve on the server.
 * Every member is static: the VR compat mod redirects calls inside these methods with static handlers.
 */
@OnlyIn(Dist.CLIENT)
public final class BezierHandleDragManager {
    /** The vanilla selected-item-name row sits this far above the bottom when health and food are shown. */
    private static final int ITEM_NAME_ROW_ABOVE_BOTTOM = 59;
    /** Without health and food bars (creative, spectator) that row moves down by this much. */
    private static final int STATUS_BARS_HEIGHT = 14;
    /** Radius of the sphere around a handle tip that the picking ray must pass through, in blocks. */
    static final double PICK_RADIUS = 0.35;
    /** With Alt held the handle moves this fraction of the ray's movement. */
    static final double FINE_ADJUST_SCALE = 0.2;
    /** A drag sound plays each time the handle has moved this far, in blocks. */
    private static final double DRAG_SOUND_STEP = 0.25;
    static final int VALID_TINT = CoasterTrackPlacement.CONNECTION_VALID_GREEN;
    static final int INVALID_TINT = 0xEA5C2B;
    private static final int HUD_BLUE = 0xB3C3EF;
    private static final int HUD_WHITE = 0xFFFFFF;

    /** The tangent handle at {@code end} of the curve between {@code end} and {@code peer}. */
    record Handle(BlockPos end, BlockPos peer) {
    }

    @Nullable
    static Handle hovered;
    @Nullable
    static Handle dragged;
    /** The dragged curve as stored when the drag began, oriented from the dragged end. */
    private static BezierConnection dragCurve;
    /** Distance along the ray at which the handle is held, kept for the whole drag. */
    private static double grabDistance;
    private static Vec3 rayOrigin = Vec3.ZERO;
    private static Vec3 rayDirection = Vec3.ZERO;
    private static Vec3 lastRawTarget = Vec3.ZERO;
    /** Where the dragged handle is held: the ray's movement, scaled down while Alt is held. */
    static Vec3 virtualTarget = Vec3.ZERO;
    /** The dragged curve as it would be committed now. */
    @Nullable
    static BezierConnection preview;
    static boolean previewValid;
    private static double dragSoundTravel;

    private BezierHandleDragManager() {
    }

    /** Advances hover picking and handle dragging. */
    public static void clientTick(Minecraft mc) {
        BlockPos anchor = BezierHandleEditMode.getActiveAnchor();
        if (anchor == null || mc.player == null || mc.level == null) {
            // Leaving edit mode drops a drag without committing it.
            hovered = null;
            dragged = null;
            preview = null;
            return;
        }
        float pt = AnimationTickHolder.getPartialTicks(mc.level);
        boolean rightDown = GLFW.glfwGetMouseButton(mc.getWindow().getWindow(), GLFW.GLFW_MOUSE_BUTTON_RIGHT)
            == GLFW.GLFW_PRESS;
        resolveHover(mc, anchor, pt);
        if (dragged == null) {
            if (rightDown && hovered != null) {
                tryBeginDrag(mc, pt);
            }
        } else if (rightDown) {
            updatePreviewFromVirtualTarget(mc.level);
        } else {
            releaseCommit();
        }
    }

    /**
     * Picks the handle nearest along the ray from the eyes along the camera's look direction, among
     * those whose tip the ray passes within the pick radius of.
     */
    static void resolveHover(Minecraft mc, BlockPos anchor, float pt) {
        rayOrigin = mc.player.getEyePosition(pt);
        rayDirection = cameraLookDir(mc.gameRenderer.getMainCamera());
        hovered = null;
        double nearest = Double.MAX_VALUE;
        for (Map.Entry<Handle, BezierConnection> handle : handles(mc.level, anchor).entrySet()) {
            Vec3 toTip = handleTip(handle.getValue()).subtract(rayOrigin);
            double along = toTip.dot(rayDirection);
            if (along >= 0 && along < nearest && toTip.lengthSqr() - along * along <= PICK_RADIUS * PICK_RADIUS) {
                nearest = along;
                hovered = handle.getKey();
            }
        }
    }

    /** The handle is then held at the distance it was picked at, so it follows the ray like a held stick. */
    static void tryBeginDrag(Minecraft mc, float pt) {
        Vec3 eye = mc.player.getEyePosition(pt);
        Vec3 look = cameraLookDir(mc.gameRenderer.getMainCamera());
        dragCurve = handles(mc.level, BezierHandleEditMode.getActiveAnchor()).get(hovered);
        virtualTarget = handleTip(dragCurve);
        grabDistance = virtualTarget.subtract(eye).dot(look);
        lastRawTarget = eye.add(look.scale(grabDistance));
        dragged = hovered;
        dragSoundTravel = 0;
        updatePreviewFromVirtualTarget(mc.level);
    }

    /** Turns the dragged end's tangent toward the held handle and validates the resulting curve. */
    static void updatePreviewFromVirtualTarget(Level level) {
        Vec3 raw = rayOrigin.add(rayDirection.scale(grabDistance));
        Vec3 moved = raw.subtract(lastRawTarget);
        lastRawTarget = raw;
        if (isCreateAltFineDown()) {
            moved = moved.scale(FINE_ADJUST_SCALE);
        }
        virtualTarget = virtualTarget.add(moved);
        Vec3 axis = virtualTarget.subtract(dragCurve.starts.getFirst());
        preview = CoasterBezierHandleEdit.withTangentAtFirstEnd(level, dragCurve, axis);
        previewValid = CoasterTrackPlacement.validateEditedCoasterCurve(level, preview);
        dragSoundTravel += moved.length();
        if (dragSoundTravel >= DRAG_SOUND_STEP) {
            dragSoundTravel = 0;
            BezierHandleClientSounds.playCreateUi(AllSoundEvents.WRENCH_ROTATE.getMainEvent(), 0.25f,
                previewValid ? 1.2f : 0.7f);
        }
    }

    /** A valid preview goes to the server, which checks it again and stores it at both anchors. */
    static void releaseCommit() {
        if (previewValid) {
            PacketDistributor.sendToServer(
                new CoasterBezierHandleEditPayload(dragged.end(), dragged.peer(), preview.axes.getFirst()));
            BezierHandleClientSounds.playCreateUi(AllSoundEvents.WRENCH_ROTATE.getMainEvent(), 0.9f, 1f);
        } else {
            BezierHandleClientSounds.playCreateDeny();
        }
        dragged = null;
        preview = null;
    }

    /** Both ends of every curve of the anchor, each with the curve oriented from that end. */
    static Map<Handle, BezierConnection> handles(Level level, BlockPos anchor) {
        Map<Handle, BezierConnection> handles = new LinkedHashMap<>();
        if (level.getBlockEntity(anchor) instanceof CoasterAnchorpointBlockEntity be) {
            // The anchor stores each leg starting at itself.
            be.getAnchorPeerCurvesView().forEach((peer, curve) -> {
                BezierConnection mirror = curve.secondary();
                CoasterPeerCurveHandleLengths.carryLengthsToReplacement(curve, mirror);
                handles.put(new Handle(anchor, peer), curve);
                handles.put(new Handle(peer, anchor), mirror);
            });
        }
        return handles;
    }

    static Vec3 handleTip(BezierConnection fromEnd) {
        return CoasterPeerCurveHandleLengths.controlPointWorld(fromEnd, 0);
    }

    public static boolean shouldShowBezierSnapControlHint() {
        return dragged != null;
    }

    /** The Alt fine-adjust key, lit while held, and the dragged handle's length or the curve's refusal. */
    public static void renderBezierSnapControlHintHud(Minecraft mc, GuiGraphics guiGraphics) {
        float length = (float) handleTip(preview).distanceTo(preview.starts.getFirst());
        Style keyStyle = Style.EMPTY.withColor(TextColor.fromRgb(isCreateAltFineDown() ? HUD_WHITE : HUD_BLUE));
        MutableComponent key = Component.literal("[" + AllKeys.ALT_MODIFIER.getBoundKey() + "]").withStyle(keyStyle);
        MutableComponent readout = previewValid
            ? Component.translatable("simulatedcoasters.track.bezier_edit_handle_length",
                CoasterBezierHandleEdit.formatLiftMetersReadout(length))
            : Component.translatable("simulatedcoasters.track.bezier_edit_invalid_curve").withStyle(ChatFormatting.RED);
        renderHudRow(mc, guiGraphics, Component.translatable("simulatedcoasters.track.bezier_edit_fine_adjust", key)
            .append(Component.translatable("simulatedcoasters.track.bezier_edit_anchor_status_sep"))
            .append(readout));
    }

    public static boolean shouldShowBezierEditAnchorStatusHud(Minecraft mc) {
        return BezierHandleEditMode.getActiveAnchor() != null && mc.level != null && mc.screen == null
            && !mc.options.hideGui;
    }

    /** The edited anchor's leg count and its hub lift. */
    public static void renderBezierEditAnchorStatusHud(Minecraft mc, GuiGraphics guiGraphics) {
        BlockPos anchor = BezierHandleEditMode.getActiveAnchor();
        if (!(mc.level.getBlockEntity(anchor) instanceof CoasterAnchorpointBlockEntity be)) {
            return;
        }
        renderHudRow(mc, guiGraphics, Component.translatable("simulatedcoasters.track.bezier_edit_legs", be.legCount())
            .append(Component.translatable("simulatedcoasters.track.bezier_edit_anchor_status_sep"))
            .append(Component.translatable("simulatedcoasters.track.bezier_edit_lift",
                CoasterBezierHandleEdit.formatLiftMetersReadout(be.getHubLiftBlocks()))));
    }

    private static void renderHudRow(Minecraft mc, GuiGraphics guiGraphics, MutableComponent row) {
        row = Component.empty().withStyle(Style.EMPTY.withColor(TextColor.fromRgb(HUD_BLUE))).append(row);
        int w = mc.font.width(row);
        int x = (guiGraphics.guiWidth() - w) / 2;
        guiGraphics.drawStringWithBackdrop(mc.font, row, x, editHudRowAboveHotbarY(mc, guiGraphics), w,
            FastColor.ARGB32.color(255, HUD_BLUE));
    }

    /** True while a hovered or dragged handle owns the use key. */
    public static boolean shouldSuppressVanillaUse(Minecraft mc) {
        return BezierHandleEditMode.getActiveAnchor() != null && (hovered != null || dragged != null);
    }

    /**
     * Blocks covered by the open-end extension being dragged, for common code through
     * OpenEndExtensionPreviewProvider. This editor drags tangent handles only, so there are none.
     */
    public static Set<BlockPos> openEndExtensionPreviewBlocks() {
        return Set.of();
    }

    /**
     * The GUI y of the shared edit-hint row just above the hotbar: the row vanilla uses for the
     * selected item name.
     */
    public static int editHudRowAboveHotbarY(Minecraft mc, GuiGraphics guiGraphics) {
        int y = guiGraphics.guiHeight() - ITEM_NAME_ROW_ABOVE_BOTTOM;
        if (mc.gameMode != null && !mc.gameMode.canHurtPlayer()) {
            y += STATUS_BARS_HEIGHT;
        }
        return y;
    }

    /** The direction of the handle picking ray; the VR compat mod swaps in the controller's. */
    static Vec3 cameraLookDir(Camera camera) {
        Vector3f look = camera.getLookVector();
        return new Vec3(look.x(), look.y(), look.z());
    }

    /** Alt fine adjust; read directly here so the VR compat mod can stand in for the key. */
    static boolean isCreateAltFineDown() {
        return AllKeys.altDown();
    }
}
