// Stand-in for Minecraft's HUD layer stack (net.minecraft.client.gui.LayeredDraw): the layer type.
package net.minecraft.client.gui;

import net.minecraft.client.DeltaTracker;

public class LayeredDraw {
    public interface Layer {
        void render(GuiGraphics guiGraphics, DeltaTracker deltaTracker);
    }
}
