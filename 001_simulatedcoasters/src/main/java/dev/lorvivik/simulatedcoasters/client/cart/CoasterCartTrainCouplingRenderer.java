package dev.lorvivik.simulatedcoasters.client.cart;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Draws the couplings between linked carts; the caller flushes the buffers.
 */
@OnlyIn(Dist.CLIENT)
public final class CoasterCartTrainCouplingRenderer {

    private CoasterCartTrainCouplingRenderer() {
    }

    public static void render(
            Minecraft mc,
            PoseStack poseStack,
            MultiBufferSource.BufferSource bufferSource,
            Camera camera,
            DeltaTracker deltaTracker) {
    }
}
