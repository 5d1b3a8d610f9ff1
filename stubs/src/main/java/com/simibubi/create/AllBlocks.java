// Stand-in for Create's AllBlocks (com.simibubi.create): the Create blocks the project checks for.
package com.simibubi.create;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public final class AllBlocks {
    public static final Entry ITEM_HATCH = new Entry(new Block(BlockBehaviour.Properties.of()));

    private AllBlocks() {
    }

    /** One Create block. */
    public static class Entry {
        private final Block block;

        Entry(Block block) {
            this.block = block;
        }

        public Block get() {
            return block;
        }

        public boolean has(BlockState state) {
            return state.is(block);
        }
    }
}
