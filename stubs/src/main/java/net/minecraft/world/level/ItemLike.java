// Stand-in for Minecraft's ItemLike (net.minecraft.world.level): anything that has an item form.
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

public interface ItemLike {
    Item asItem();
}
