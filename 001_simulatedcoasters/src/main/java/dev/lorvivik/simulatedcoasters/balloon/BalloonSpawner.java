package dev.lorvivik.simulatedcoasters.balloon;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

import org.jetbrains.annotations.Nullable;

/** Creates the balloon sub-level for a host slot. */
public final class BalloonSpawner {
    private BalloonSpawner() {
    }

    /**
     * Returns the new balloon, or null when none was made; the caller then reports that the
     * attach failed. Balloon sub-levels are not allocated yet, so this always gives null.
     */
    @Nullable
    public static ServerSubLevel tryAttach(ServerLevel level, BlockPos clicked) {
        return null;
    }
}
