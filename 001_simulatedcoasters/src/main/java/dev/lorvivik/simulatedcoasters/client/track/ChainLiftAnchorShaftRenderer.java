package dev.lorvivik.simulatedcoasters.client.track;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.lorvivik.simulatedcoasters.track.anchor.CoasterAnchorpointBlockEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Draws the chain-lift drive shaft on a coaster anchorpoint, next to the Flywheel curve visual.
 */
@OnlyIn(Dist.CLIENT)
public class ChainLiftAnchorShaftRenderer implements BlockEntityRenderer<CoasterAnchorpointBlockEntity> {

    public ChainLiftAnchorShaftRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(CoasterAnchorpointBlockEntity blockEntity, float partialTick, PoseStack poseStack,
                       MultiBufferSource buffers, int packedLight, int packedOverlay) {
    }
}
