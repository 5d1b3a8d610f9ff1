// Stand-in for Sable's SableCollisionContext (dev.ryanhcode.sable.api.physics.collider): the collision context for shapes inside sub-levels.
package dev.ryanhcode.sable.api.physics.collider;

import net.minecraft.world.phys.shapes.CollisionContext;

public class SableCollisionContext implements CollisionContext {
    private static final SableCollisionContext INSTANCE = new SableCollisionContext();

    public static SableCollisionContext get() {
        return INSTANCE;
    }
}
