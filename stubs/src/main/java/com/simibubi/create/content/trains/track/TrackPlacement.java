// Stand-in for Create's TrackPlacement (com.simibubi.create.content.trains.track): the pending-connection marker record.
package com.simibubi.create.content.trains.track;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

public class TrackPlacement {
    private TrackPlacement() {
    }

    /** The first end of a track connection in progress, stored on the held track stack. */
    public record ConnectingFrom(BlockPos pos, Vec3 axis, Vec3 normal, Vec3 end) {
    }
}
