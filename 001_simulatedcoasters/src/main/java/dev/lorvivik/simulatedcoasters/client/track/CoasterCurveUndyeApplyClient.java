package dev.lorvivik.simulatedcoasters.client.track;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.client.event.InputEvent;

/**
 * Using the undye tool while aiming at a coaster curve clears its colour.
 */
@OnlyIn(Dist.CLIENT)
public final class CoasterCurveUndyeApplyClient {

    private CoasterCurveUndyeApplyClient() {
    }

    public static void onUseItemKey(InputEvent.InteractionKeyMappingTriggered event) {
    }
}
