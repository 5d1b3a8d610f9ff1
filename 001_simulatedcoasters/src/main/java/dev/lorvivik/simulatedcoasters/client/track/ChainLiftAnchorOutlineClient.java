package dev.lorvivik.simulatedcoasters.client.track;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.client.event.InputEvent;

/**
 * Outlines the anchors and spans a chain-lift tool would act on; the use key applies it.
 */
@OnlyIn(Dist.CLIENT)
public final class ChainLiftAnchorOutlineClient {

    private ChainLiftAnchorOutlineClient() {
    }

    public static void clientTick(Minecraft mc) {
    }

    public static void clearOnLevelUnload() {
    }

    public static void onUseItemKey(InputEvent.InteractionKeyMappingTriggered event) {
    }
}
