package dev.lorvivik.simulatedcoasters.client.track;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Draws the chain ribbons along chain-lift curve spans. The caller flushes the buffers.
 */
@OnlyIn(Dist.CLIENT)
public final class ChainLiftSpanRenderer {

    private ChainLiftSpanRenderer() {
    }

    public static void render(Minecraft mc, PoseStack poseStack, MultiBufferSource.BufferSource buffers, Camera camera,
                              float partialTick) {
    }
}
