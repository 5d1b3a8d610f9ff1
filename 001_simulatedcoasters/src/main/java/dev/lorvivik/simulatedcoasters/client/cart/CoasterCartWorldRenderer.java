package dev.lorvivik.simulatedcoasters.client.cart;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Draws every cart's extras (bottom slice, glue strands, wheel axles) for the frame; the caller flushes the buffers.
 */
@OnlyIn(Dist.CLIENT)
public final class CoasterCartWorldRenderer {

    private CoasterCartWorldRenderer() {
    }

    public static void render(
            Minecraft mc,
            PoseStack poseStack,
            MultiBufferSource.BufferSource bufferSource,
            Camera camera,
            DeltaTracker deltaTracker) {
    }
}
