// Stand-in for Minecraft's world renderer (net.minecraft.client.renderer.LevelRenderer): the packed light lookup.
package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.LightLayer;

public class LevelRenderer {
    public static int getLightColor(BlockAndTintGetter level, BlockPos pos) {
        return LightTexture.pack(level.getBrightness(LightLayer.BLOCK, pos), level.getBrightness(LightLayer.SKY, pos));
    }
}
