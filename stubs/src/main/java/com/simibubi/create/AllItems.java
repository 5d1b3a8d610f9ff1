// Stand-in for Create's AllItems (com.simibubi.create): the Create items the project checks for.
package com.simibubi.create;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class AllItems {
    public static final Entry WRENCH = new Entry(new Item(new Item.Properties()));

    private AllItems() {
    }

    /** One Create item. */
    public static class Entry {
        private final Item item;

        Entry(Item item) {
            this.item = item;
        }

        public Item get() {
            return item;
        }

        public boolean isIn(ItemStack stack) {
            return stack.is(item);
        }
    }
}
