package dev.lorvivik.simulatedcoasters.client.cart;

import com.simibubi.create.AllKeys;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Holding Alt turns off the snapping of chain link distances.
 */
@OnlyIn(Dist.CLIENT)
public final class CoasterCartLinkSnapClient {

    private CoasterCartLinkSnapClient() {
    }

    public static void clientTick(Minecraft mc) {
    }

    /** Reads the key directly, every call: the Vivecraft compat redirects this exact call. */
    public static boolean isSuppressLinkSnap() {
        return AllKeys.altDown();
    }
}
