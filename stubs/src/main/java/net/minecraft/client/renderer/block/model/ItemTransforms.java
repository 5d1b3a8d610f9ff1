// Stand-in for Minecraft's item display transforms (net.minecraft.client.renderer.block.model.ItemTransforms): none held.
package net.minecraft.client.renderer.block.model;

public class ItemTransforms {
    public static final ItemTransforms NO_TRANSFORMS = new ItemTransforms();
}
