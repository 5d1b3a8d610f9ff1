package dev.lorvivik.simulatedcoasters.client.cart;

import java.util.UUID;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Per-cart render state while a physics staff stretches or drags a cart.
 */
@OnlyIn(Dist.CLIENT)
final class CoasterCartStaffStretchRenderGate {

    private CoasterCartStaffStretchRenderGate() {
    }

    static void clearSub(UUID subId) {
    }
}
