// Stand-in for Minecraft's GUI input element (net.minecraft.client.gui.components.events.GuiEventListener): a marker for screen children.
package net.minecraft.client.gui.components.events;

public interface GuiEventListener {
}
