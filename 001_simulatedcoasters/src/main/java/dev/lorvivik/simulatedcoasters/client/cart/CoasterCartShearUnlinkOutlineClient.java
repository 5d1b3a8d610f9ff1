package dev.lorvivik.simulatedcoasters.client.cart;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * While shears are held, outlines the link a click would cut.
 */
@OnlyIn(Dist.CLIENT)
public final class CoasterCartShearUnlinkOutlineClient {

    private CoasterCartShearUnlinkOutlineClient() {
    }

    public static void clientTick(Minecraft mc) {
    }
}
