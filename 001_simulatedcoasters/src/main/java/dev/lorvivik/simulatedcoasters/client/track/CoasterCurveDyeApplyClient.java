package dev.lorvivik.simulatedcoasters.client.track;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.client.event.InputEvent;

/**
 * Using a dye while aiming at a coaster curve recolours it.
 */
@OnlyIn(Dist.CLIENT)
public final class CoasterCurveDyeApplyClient {

    private CoasterCurveDyeApplyClient() {
    }

    public static void onUseItemKey(InputEvent.InteractionKeyMappingTriggered event) {
    }
}
