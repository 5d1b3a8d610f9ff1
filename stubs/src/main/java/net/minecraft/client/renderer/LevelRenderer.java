// Stand-in for Minecraft's world renderer (net.minecraft.client.renderer.LevelRenderer): the packed light lookup and the crack pass of the level render.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.neoforged.neoforge.client.model.data.ModelData;

public class LevelRenderer {
    public static int getLightColor(BlockAndTintGetter level, BlockPos pos) {
        return LightTexture.pack(level.getBrightness(LightLayer.BLOCK, pos), level.getBrightness(LightLayer.SKY, pos));
    }

    // Of the game's level render only the crack pass: the breaking texture over each block being broken.
    public void renderLevel(Level level, PoseStack poseStack) {
        Minecraft mc = Minecraft.getInstance();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        for (BlockPos pos : level.destroyProgress.keySet()) {
            mc.getBlockRenderer().renderBreakingTexture(level.getBlockState(pos), pos, level, poseStack,
                    buffers.getBuffer(RenderType.cutout()), ModelData.EMPTY);
        }
    }
}
