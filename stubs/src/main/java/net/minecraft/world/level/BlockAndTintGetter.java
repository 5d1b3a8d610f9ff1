// Stand-in for Minecraft's BlockAndTintGetter (net.minecraft.world.level): a block getter with light levels.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public interface BlockAndTintGetter extends BlockGetter {
    int getBrightness(LightLayer layer, BlockPos pos);
}
