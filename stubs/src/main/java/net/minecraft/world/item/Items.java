// Stand-in for Minecraft's Items (net.minecraft.world.item): the vanilla items this project names.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class Items {
    public static final Item AIR = block(Blocks.AIR);
    public static final Item CHAIN = block(Blocks.CHAIN);
    public static final Item SHEARS = Registry.register(BuiltInRegistries.ITEM,
            ResourceLocation.withDefaultNamespace("shears"), new Item(new Item.Properties()));

    private Items() {
    }

    private static Item block(Block b) {
        return Registry.register(BuiltInRegistries.ITEM, BuiltInRegistries.BLOCK.getKey(b),
                new BlockItem(b, new Item.Properties()));
    }
}
