package dev.lorvivik.simulatedcoasters.client.cart;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Outlines the cart under the crosshair.
 */
@OnlyIn(Dist.CLIENT)
public final class CoasterCartHoverOutlineClient {

    private CoasterCartHoverOutlineClient() {
    }

    public static void clientTick(Minecraft mc) {
    }
}
