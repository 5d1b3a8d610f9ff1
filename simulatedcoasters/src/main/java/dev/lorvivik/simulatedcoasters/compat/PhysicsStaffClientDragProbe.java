package dev.lorvivik.simulatedcoasters.compat;

import dev.ryanhcode.sable.sublevel.SubLevel;

import net.minecraft.client.multiplayer.ClientLevel;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Asks the physics staff tool whether a player is dragging a sub-level.
 */
@OnlyIn(Dist.CLIENT)
public final class PhysicsStaffClientDragProbe {

    private PhysicsStaffClientDragProbe() {
    }

    /** The staff belongs to a mod this build is not made against; without it nothing can drag. */
    public static boolean isAnyPhysicsStaffGrabbing(ClientLevel level, SubLevel sub) {
        return false;
    }
}
