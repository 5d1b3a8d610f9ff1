// Stand-in for Minecraft's GUI draw context (net.minecraft.client.gui.GuiGraphics): a sink that records text and fill calls.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;

public class GuiGraphics {
    public final List<Call> calls = new ArrayList<>();
    private final Minecraft minecraft;

    /**
     * The buffer source argument is ignored.
     */
    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource bufferSource) {
        this.minecraft = minecraft;
    }

    public int guiWidth() {
        return minecraft.getWindow().getGuiScaledWidth();
    }

    public int guiHeight() {
        return minecraft.getWindow().getGuiScaledHeight();
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        return record("drawString", font, text.getString(), x, y, color);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        String string = text.getString();
        record("drawCenteredString", font, string, x - font.width(string) / 2, y, color);
    }

    /**
     * The width is ignored and no backdrop fill is recorded; Minecraft's draws a background
     * rectangle of that width behind the text.
     */
    public int drawStringWithBackdrop(Font font, Component text, int x, int y, int width, int color) {
        return record("drawStringWithBackdrop", font, text.getString(), x, y, color);
    }

    public void fill(int minX, int minY, int maxX, int maxY, int color) {
        calls.add(new Call("fill", null, minX, minY, maxX, maxY, color));
    }

    private int record(String method, Font font, String text, int x, int y, int color) {
        int endX = x + font.width(text);
        calls.add(new Call(method, text, x, y, endX, y + font.lineHeight, color));
        return endX;
    }

    public record Call(String method, String text, int x, int y, int x2, int y2, int color) {
    }
}
