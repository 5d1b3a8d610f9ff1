// Stand-in for Minecraft's Blocks (net.minecraft.world.level.block): the vanilla blocks this project names.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class Blocks {
    public static final Block AIR = Registry.register(BuiltInRegistries.BLOCK, "air",
            new AirBlock(BlockBehaviour.Properties.of()));
    /**
     * Plain Block here; the game's chain has axis and waterlogged properties.
     */
    public static final Block CHAIN = register("chain", BlockBehaviour.Properties.of().noOcclusion());
    public static final Block STONE = register("stone", BlockBehaviour.Properties.of());

    private Blocks() {
    }

    private static Block register(String id, BlockBehaviour.Properties properties) {
        return Registry.register(BuiltInRegistries.BLOCK, id, new Block(properties));
    }
}
