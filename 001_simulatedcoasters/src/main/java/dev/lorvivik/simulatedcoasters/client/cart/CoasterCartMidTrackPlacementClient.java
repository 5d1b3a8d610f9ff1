package dev.lorvivik.simulatedcoasters.client.cart;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.client.event.InputEvent;

/**
 * Using a cart item while aiming at coaster track places the cart on the track.
 */
@OnlyIn(Dist.CLIENT)
public final class CoasterCartMidTrackPlacementClient {

    private CoasterCartMidTrackPlacementClient() {
    }

    public static void onUseItemKey(InputEvent.InteractionKeyMappingTriggered event) {
    }
}
