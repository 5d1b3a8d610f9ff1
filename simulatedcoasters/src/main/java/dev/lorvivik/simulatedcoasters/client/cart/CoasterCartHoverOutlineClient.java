/*
 * Each client tick, outlines in white the cart under the crosshair, or clears the outline key when
 * no cart is hovered or the GUI is hidden.
 */
package dev.lorvivik.simulatedcoasters.client.cart;

import net.createmod.catnip.outliner.Outliner;
import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Outlines the cart under the crosshair.
 */
@OnlyIn(Dist.CLIENT)
public final class CoasterCartHoverOutlineClient {
    private static final String OUTLINER_KEY = "coaster_cart_hover";
    /**
     * White as plain RGB, with no alpha byte.
     */
    private static final int OUTLINE_COLOR = 0xFFFFFF;

    private CoasterCartHoverOutlineClient() {
    }

    public static void clientTick(Minecraft mc) {
        CoasterCartOutlineRenderer.showCart(
                Outliner.getInstance(), OUTLINER_KEY, CoasterCartOutlineRenderer.hoveredCart(mc), OUTLINE_COLOR);
    }
}
