// Stand-in for Catnip's AABBOutline (net.createmod.catnip.outliner): the edges of an axis-aligned box.
package net.createmod.catnip.outliner;

import net.minecraft.world.phys.AABB;

public class AABBOutline extends Outline {
    public AABB bb;

    public AABBOutline(AABB bb) {
        this.bb = bb;
    }
}
