// Stand-in for Minecraft's BlockStateProperties (net.minecraft.world.level.block.state.properties).
package net.minecraft.world.level.block.state.properties;

public final class BlockStateProperties {
    public static final DirectionProperty FACING = DirectionProperty.create("facing");

    private BlockStateProperties() {
    }
}
