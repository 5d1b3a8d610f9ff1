/*
 * Tracks, per cart id, whether a physics staff is grabbing that cart in the client's latest check;
 * the tick pass updates each cart, and the render pass reads the flag to keep a dragged cart off
 * the track.
 */
package dev.lorvivik.simulatedcoasters.client.cart;

import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.lorvivik.simulatedcoasters.compat.PhysicsStaffClientDragProbe;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.multiplayer.ClientLevel;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Carts a physics staff drags this tick, drawn where the staff holds them rather than on the track.
 */
@OnlyIn(Dist.CLIENT)
final class CoasterCartStaffStretchRenderGate {
    private static final Set<UUID> STRETCHED = new HashSet<>();

    private CoasterCartStaffStretchRenderGate() {
    }

    static boolean update(ClientLevel level, SubLevel sub) {
        clearSub(sub.getUniqueId());
        // The id was just removed, so add always succeeds, and the result is simply whether a
        // staff grabs the cart.
        return PhysicsStaffClientDragProbe.isAnyPhysicsStaffGrabbing(level, sub) && STRETCHED.add(sub.getUniqueId());
    }

    static boolean isStretched(UUID subId) {
        return STRETCHED.contains(subId);
    }

    static void clearSub(UUID subId) {
        STRETCHED.remove(subId);
    }
}
