package dev.lorvivik.simulatedcoasters.client.cart;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Outlines the cart remembered by a held cart item's link selection.
 */
@OnlyIn(Dist.CLIENT)
public final class CoasterCartLinkSelectionOutlineRenderer {

    private CoasterCartLinkSelectionOutlineRenderer() {
    }

    public static void clientTick(Minecraft mc) {
    }
}
