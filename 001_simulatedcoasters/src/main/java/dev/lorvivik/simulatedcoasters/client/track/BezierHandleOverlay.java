package dev.lorvivik.simulatedcoasters.client.track;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.joml.Matrix4f;

/**
 * Draws the coaster curves and their handles within wrench range, with the see-through types of
 * {@link BezierHandleOverlayRenderTypes}.
 */
@OnlyIn(Dist.CLIENT)
public final class BezierHandleOverlay {

    private BezierHandleOverlay() {
    }

    public static void renderWrenchRangeCurves(Minecraft mc, PoseStack poseStack, MultiBufferSource.BufferSource buffers,
                                               Vec3 cameraPos, Matrix4f modelViewMatrix) {
    }
}
