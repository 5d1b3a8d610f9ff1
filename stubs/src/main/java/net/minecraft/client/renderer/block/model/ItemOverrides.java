// Stand-in for Minecraft's item model overrides (net.minecraft.client.renderer.block.model.ItemOverrides): none held.
package net.minecraft.client.renderer.block.model;

public class ItemOverrides {
    public static final ItemOverrides EMPTY = new ItemOverrides();
}
