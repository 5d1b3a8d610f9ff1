package dev.lorvivik.simulatedcoasters.balloon;

import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.plot.EmbeddedPlotLevelAccessor;
import dev.lorvivik.simulatedcoasters.SimulatedCoastersBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;

import org.jetbrains.annotations.Nullable;

/** Creates the balloon sub-level for a host slot. */
public final class BalloonSpawner {
    private BalloonSpawner() {
    }

    /**
     * Returns the new balloon, or null when the click is not on a host or the slot already has a
     * balloon; the caller then reports that the attach failed.
     */
    @Nullable
    public static ServerSubLevel tryAttach(ServerLevel level, BlockPos clicked) {
        BalloonHostKey key = BalloonHostKey.of(level, clicked);
        BalloonHostIndex index = BalloonHostIndex.get(level);
        if (key == null || index.hasBalloonAt(key)) return null;

        ServerSubLevelContainer container = (ServerSubLevelContainer) SubLevelContainer.getContainer(level);
        ServerSubLevel balloon = container.allocateNewSubLevel(new Pose3d());
        // The balloon block is the only block the plot ever holds; anything else would pop it.
        EmbeddedPlotLevelAccessor embedded = balloon.getPlot().getEmbeddedLevelAccessor();
        embedded.setBlock(BalloonHostKey.BALLOON_BLOCK_CELL,
                SimulatedCoastersBlocks.RED_BALLOON.get().defaultBlockState(), Block.UPDATE_ALL);
        ((BalloonBlockEntity) embedded.getBlockEntity(BalloonHostKey.BALLOON_BLOCK_CELL)).tieTo(key);

        index.register(key, balloon.getUniqueId());
        BalloonTetherController.register(balloon.getUniqueId(), key);
        BalloonPoseAlignment.alignToNominal(level, container, balloon,
                BalloonPlacement.resolveHostSub(level, key.hostSubLevelId()), key.cell());
        return balloon;
    }
}
