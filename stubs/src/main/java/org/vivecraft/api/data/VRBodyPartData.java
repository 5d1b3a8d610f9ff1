// Stand-in for Vivecraft's VRBodyPartData (org.vivecraft.api.data): where one tracked body part is and where it points.
package org.vivecraft.api.data;

import net.minecraft.world.phys.Vec3;

public class VRBodyPartData {
    private final Vec3 pos;
    private final Vec3 dir;

    public VRBodyPartData(Vec3 pos, Vec3 dir) {
        this.pos = pos;
        this.dir = dir;
    }

    public Vec3 getPos() {
        return pos;
    }

    public Vec3 getDir() {
        return dir;
    }
}
