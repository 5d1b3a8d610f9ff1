// Stand-in for Minecraft's drawable GUI element (net.minecraft.client.gui.components.Renderable).
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;

public interface Renderable {
    void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick);
}
