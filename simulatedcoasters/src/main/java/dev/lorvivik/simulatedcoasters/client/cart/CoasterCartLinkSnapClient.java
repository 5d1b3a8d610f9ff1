package dev.lorvivik.simulatedcoasters.client.cart;

import com.simibubi.create.AllKeys;

import dev.lorvivik.simulatedcoasters.track.cart.CoasterCartLinkSnapPayload;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Holding Alt turns off the snapping of chain link distances.
 */
@OnlyIn(Dist.CLIENT)
public final class CoasterCartLinkSnapClient {

    /** What the server was last told; null while there is no player, so a new world is told again. */
    private static Boolean sentSuppress;

    private CoasterCartLinkSnapClient() {
    }

    /** The server makes the links, so it is told of a change. */
    public static void clientTick(Minecraft mc) {
        if (mc.player == null) {
            sentSuppress = null;
            return;
        }
        boolean suppress = isSuppressLinkSnap();
        if (sentSuppress == null || sentSuppress != suppress) {
            PacketDistributor.sendToServer(new CoasterCartLinkSnapPayload(suppress));
            sentSuppress = suppress;
        }
    }

    /** Reads the key directly, every call: the Vivecraft compat redirects this exact call. */
    public static boolean isSuppressLinkSnap() {
        return AllKeys.altDown();
    }
}
