// Stand-in for NeoForge's VanillaGuiLayers (net.neoforged.neoforge.client.gui): ids of the vanilla HUD layers.
package net.neoforged.neoforge.client.gui;

import net.minecraft.resources.ResourceLocation;

public final class VanillaGuiLayers {
    public static final ResourceLocation HOTBAR = ResourceLocation.withDefaultNamespace("hotbar");
    public static final ResourceLocation SELECTED_ITEM_NAME = ResourceLocation.withDefaultNamespace("selected_item_name");
    public static final ResourceLocation TAB_LIST = ResourceLocation.withDefaultNamespace("tab_list");

    private VanillaGuiLayers() {
    }
}
