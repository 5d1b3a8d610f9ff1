// Stand-in for NeoForge's BlockEvent (net.neoforged.neoforge.event.level): block changes in a level.
package net.neoforged.neoforge.event.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class BlockEvent extends Event {
    private final Level level;
    private final BlockPos pos;

    protected BlockEvent(Level level, BlockPos pos) {
        this.level = level;
        this.pos = pos;
    }

    public Level getLevel() {
        return level;
    }

    public BlockPos getPos() {
        return pos;
    }

    // A player breaks the block; a cancel keeps it.
    public static class BreakEvent extends BlockEvent implements ICancellableEvent {
        /**
         * Only level and position are kept; NeoForge's BreakEvent also carries the block state and
         * the breaking player.
         */
        public BreakEvent(Level level, BlockPos pos) {
            super(level, pos);
        }
    }

    public static class EntityPlaceEvent extends BlockEvent implements ICancellableEvent {
        public EntityPlaceEvent(Level level, BlockPos pos) {
            super(level, pos);
        }
    }
}
