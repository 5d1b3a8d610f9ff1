package dev.lorvivik.simulatedcoasters.client.track;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.client.event.InputEvent;

/**
 * While a wrench aims at a coaster curve, outlines the anchors it hangs from; the use key acts on
 * them.
 */
@OnlyIn(Dist.CLIENT)
public final class CoasterWrenchCurveAnchorOutlineClient {

    private CoasterWrenchCurveAnchorOutlineClient() {
    }

    public static void clientTick(Minecraft mc) {
    }

    public static void onUseItemKey(InputEvent.InteractionKeyMappingTriggered event) {
    }
}
