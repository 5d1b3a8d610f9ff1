// Stand-in for Sable's LevelPlot (dev.ryanhcode.sable.sublevel.plot): the region of the level where a sub-level's blocks are stored.
package dev.ryanhcode.sable.sublevel.plot;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class LevelPlot {
    /** Plots are squares of this many blocks along x and z, laid side by side far out along +x. */
    private static final int SIZE = 256;
    private static final int FIRST_PLOT_MIN_X = 20_000_000;
    private static final int MIN_Z = 20_000_000;
    private static final int CENTER_Y = 64;

    /** Told of each block change in a server plot (in the game, the mods hook onBlockChange). */
    public static final List<BlockChangeListener> BLOCK_CHANGE_LISTENERS = new ArrayList<>();

    private final Level level;
    private final int minX;
    private final BlockPos centerBlock;
    private final EmbeddedPlotLevelAccessor embedded;

    public LevelPlot(Level level, BlockPos centerBlock) {
        this.level = level;
        this.minX = centerBlock.getX() - SIZE / 2;
        this.centerBlock = centerBlock;
        this.embedded = new EmbeddedPlotLevelAccessor(level, centerBlock);
    }

    /** Center block of the plot with the given allocation index. */
    public static BlockPos plotCenter(int index) {
        return new BlockPos(FIRST_PLOT_MIN_X + index * SIZE + SIZE / 2, CENTER_Y, MIN_Z + SIZE / 2);
    }

    public BlockPos getCenterBlock() {
        return centerBlock;
    }

    public EmbeddedPlotLevelAccessor getEmbeddedLevelAccessor() {
        return embedded;
    }

    /** Whether a level position lies in this plot's columns. */
    public boolean contains(BlockPos pos) {
        return pos.getX() >= minX && pos.getX() < minX + SIZE && pos.getZ() >= MIN_Z && pos.getZ() < MIN_Z + SIZE;
    }

    /** A block in this plot changed at the level position global. */
    public void onBlockChange(BlockPos global, BlockState state) {
        if (level instanceof ServerLevel server) {
            for (BlockChangeListener listener : BLOCK_CHANGE_LISTENERS) {
                listener.onBlockChange(server, global, state);
            }
        }
    }

    public interface BlockChangeListener {
        void onBlockChange(ServerLevel level, BlockPos global, BlockState state);
    }
}
