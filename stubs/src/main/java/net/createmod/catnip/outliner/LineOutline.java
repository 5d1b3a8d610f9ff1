// Stand-in for Catnip's LineOutline (net.createmod.catnip.outliner): a straight line between two world points.
package net.createmod.catnip.outliner;

import net.minecraft.world.phys.Vec3;

public class LineOutline extends Outline {
    public Vec3 start;
    public Vec3 end;

    public LineOutline set(Vec3 start, Vec3 end) {
        this.start = start;
        this.end = end;
        return this;
    }
}
