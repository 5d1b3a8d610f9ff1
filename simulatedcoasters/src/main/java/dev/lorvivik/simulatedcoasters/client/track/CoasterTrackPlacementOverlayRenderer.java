package dev.lorvivik.simulatedcoasters.client.track;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * GUI layer beside the hotbar with the number of track items the previewed connection costs: red
 * when the inventory holds too few, grey while the preview is invalid.
 */
@OnlyIn(Dist.CLIENT)
public final class CoasterTrackPlacementOverlayRenderer {
    private static final int WHITE = 0xFFFFFF;
    private static final int RED = 0xFF5555;
    private static final int GREY = 0xAAAAAA;
    /** Half the vanilla hotbar width, plus a small gap. */
    private static final int HOTBAR_HALF_WIDTH_AND_GAP = 91 + 6;
    /** Puts the text on the vertical middle of the 22 px hotbar. */
    private static final int TEXT_Y_ABOVE_BOTTOM = 15;

    public static final LayeredDraw.Layer OVERLAY = CoasterTrackPlacementOverlayRenderer::render;

    private static boolean active;
    private static int requiredTracks;
    private static boolean hasRequiredTracks;
    private static boolean validPreview;

    private CoasterTrackPlacementOverlayRenderer() {
    }

    public static void updateFromPlacementPreview(Minecraft mc, int required, boolean hasRequired, boolean valid) {
        active = true;
        requiredTracks = required;
        hasRequiredTracks = hasRequired;
        validPreview = valid;
    }

    public static void clear() {
        active = false;
    }

    private static void render(GuiGraphics guiGraphics, DeltaTracker deltaTracker) {
        Minecraft mc = Minecraft.getInstance();
        // A preview that costs nothing shows no counter.
        if (!active || requiredTracks <= 0 || mc.options.hideGui) {
            return;
        }
        int color = !hasRequiredTracks ? RED : validPreview ? WHITE : GREY;
        Component text = Component.translatable("simulatedcoasters.track.placement_cost", requiredTracks);
        int x = guiGraphics.guiWidth() / 2 + HOTBAR_HALF_WIDTH_AND_GAP;
        int y = guiGraphics.guiHeight() - TEXT_Y_ABOVE_BOTTOM;
        guiGraphics.drawString(mc.font, text, x, y, color);
    }
}
