package dev.lorvivik.simulatedcoasters.balloon;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.lorvivik.simulatedcoasters.track.cart.CoasterCartResolve;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

import org.jetbrains.annotations.Nullable;

/**
 * One host slot: the host sub-level and the plot-local cell the string is tied to. Value equality
 * makes it usable as the {@link BalloonHostIndex} map key.
 */
public record BalloonHostKey(UUID hostSubLevelId, BlockPos cell) {
    /**
     * The balloon block and its block entity always sit at the plot origin of the balloon
     * sub-level; BalloonRemoval and the tether renderer read that cell as BlockPos.ZERO.
     */
    public static final BlockPos BALLOON_BLOCK_CELL = BlockPos.ZERO;

    /** The slot of a clicked host block, or null when the click is not on a valid host. */
    @Nullable
    public static BalloonHostKey of(ServerLevel level, BlockPos clicked) {
        ServerSubLevel host = BalloonPlacement.resolveHostSubLevel(level, clicked);
        if (host == null) return null;
        BlockPos cell = CoasterCartResolve.plotLocalCellAt(level, host, clicked);
        if (cell == null) return null;
        // Callers resolve the host again by id, so a key is only handed out when that works.
        if (BalloonPlacement.resolveHostSub(level, host.getUniqueId()) == null) return null;
        return new BalloonHostKey(host.getUniqueId(), cell.immutable());
    }
}
