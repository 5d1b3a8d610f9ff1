package dev.lorvivik.simulatedcoasters.client.track;

import com.simibubi.create.AllKeys;

import java.util.Set;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.joml.Vector3f;

/**
 * In-world Bezier handle editor for the anchor selected by {@link BezierHandleEditMode}. Every
 * member is static: the VR compat mod redirects calls inside these methods with static handlers.
 */
@OnlyIn(Dist.CLIENT)
public final class BezierHandleDragManager {
    /** The vanilla selected-item-name row sits this far above the bottom when health and food are shown. */
    private static final int ITEM_NAME_ROW_ABOVE_BOTTOM = 59;
    /** Without health and food bars (creative, spectator) that row moves down by this much. */
    private static final int STATUS_BARS_HEIGHT = 14;

    private BezierHandleDragManager() {
    }

    /** Advances hover picking and handle dragging. */
    public static void clientTick(Minecraft mc) {
    }

    public static boolean shouldShowBezierSnapControlHint() {
        return false;
    }

    public static void renderBezierSnapControlHintHud(Minecraft mc, GuiGraphics guiGraphics) {
    }

    public static boolean shouldShowBezierEditAnchorStatusHud(Minecraft mc) {
        return false;
    }

    public static void renderBezierEditAnchorStatusHud(Minecraft mc, GuiGraphics guiGraphics) {
    }

    /** True while a hovered or dragged handle owns the use key. */
    public static boolean shouldSuppressVanillaUse(Minecraft mc) {
        return false;
    }

    /**
     * Blocks covered by the open-end extension being dragged, for common code through
     * OpenEndExtensionPreviewProvider; empty while no open end is dragged.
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
