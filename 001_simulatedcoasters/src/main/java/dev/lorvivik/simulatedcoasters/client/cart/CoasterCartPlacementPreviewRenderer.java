package dev.lorvivik.simulatedcoasters.client.cart;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Previews where the held cart item would place a cart.
 */
@OnlyIn(Dist.CLIENT)
public final class CoasterCartPlacementPreviewRenderer {

    private CoasterCartPlacementPreviewRenderer() {
    }

    public static void clientTick(Minecraft mc) {
    }
}
