// Stand-in for Create's ItemDescription (com.simibubi.create.foundation.item): the item summary tooltip modifier.
package com.simibubi.create.foundation.item;

import net.createmod.catnip.lang.FontHelper;
import net.minecraft.world.item.Item;

public class ItemDescription {
    private ItemDescription() {
    }

    /** Adds an item's translated summary to its tooltip, in the palette's colours. */
    public static class Modifier implements TooltipModifier {
        public final Item item;
        public final FontHelper.Palette palette;

        public Modifier(Item item, FontHelper.Palette palette) {
            this.item = item;
            this.palette = palette;
        }
    }
}
