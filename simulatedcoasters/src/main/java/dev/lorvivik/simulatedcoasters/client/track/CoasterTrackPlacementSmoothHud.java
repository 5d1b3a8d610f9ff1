package dev.lorvivik.simulatedcoasters.client.track;

import com.simibubi.create.AllKeys;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.util.FastColor;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Hint row shown while the previewed track would also smooth neighbouring legs, naming the key
 * that keeps them unchanged.
 */
@OnlyIn(Dist.CLIENT)
public final class CoasterTrackPlacementSmoothHud {
    private static final int BLUE = 0xB3C3EF;
    private static final int WHITE = 0xFFFFFF;

    /** Reset at the start of every placement tick and set again only by that tick's preview. */
    private static boolean hintActive;

    private CoasterTrackPlacementSmoothHud() {
    }

    public static void setHintActive(boolean active) {
        hintActive = active;
    }

    public static boolean shouldShow() {
        return hintActive;
    }

    public static void render(Minecraft mc, GuiGraphics guiGraphics) {
        // The key label turns white while the suppress key (or its VR stand-in) is held.
        boolean suppressing = CoasterTrackPlacementNeighborSmoothSuppressClient.isSuppressNeighborSmoothing();
        Style keyStyle = Style.EMPTY.withColor(TextColor.fromRgb(suppressing ? WHITE : BLUE));
        MutableComponent key = Component.literal("[" + AllKeys.ALT_MODIFIER.getBoundKey() + "]").withStyle(keyStyle);
        MutableComponent hint = Component.translatable("simulatedcoasters.track.smooth_neighbors_hint", key)
            .withStyle(Style.EMPTY.withColor(TextColor.fromRgb(BLUE)));
        Font font = mc.font;
        int w = font.width(hint);
        int x = (guiGraphics.guiWidth() - w) / 2;
        int y = BezierHandleDragManager.editHudRowAboveHotbarY(mc, guiGraphics);
        guiGraphics.drawStringWithBackdrop(font, hint, x, y, w, FastColor.ARGB32.color(255, BLUE));
    }
}
