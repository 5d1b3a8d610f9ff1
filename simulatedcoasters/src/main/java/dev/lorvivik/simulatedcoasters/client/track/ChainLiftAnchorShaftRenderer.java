/*
 * Block-entity renderer that adds the shaft model, oriented by the block's FACING axis, to
 * anchorpoints whose chain-lift peer set is non-empty, writing it with the chain ribbon quad
 * writer.
 */
package dev.lorvivik.simulatedcoasters.client.track;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.lorvivik.simulatedcoasters.track.anchor.CoasterAnchorpointBlock;
import dev.lorvivik.simulatedcoasters.track.anchor.CoasterAnchorpointBlockEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Draws the drive shaft, along its mounting axis, on an anchorpoint with a chain-lift leg, beside the curve visual.
 */
@OnlyIn(Dist.CLIENT)
public class ChainLiftAnchorShaftRenderer implements BlockEntityRenderer<CoasterAnchorpointBlockEntity> {
    /**
     * Create's axis texture, cutout without culling so each face shows from both sides.
     */
    private static final RenderType SHAFT =
        RenderType.entityCutoutNoCull(ResourceLocation.fromNamespaceAndPath("create", "textures/block/axis.png"));

    public ChainLiftAnchorShaftRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(CoasterAnchorpointBlockEntity blockEntity, float partialTick, PoseStack poseStack,
                       MultiBufferSource buffers, int packedLight, int packedOverlay) {
        // Quads come from CoasterAnchorpointShaftModel, whose registerClientInit must have run
        // first, or quads returns null.
        if (!blockEntity.getChainLiftPeersView().isEmpty()) {
            // Origin is zero because the model's corners are already block-local and the pose sits
            // at the block.
            ChainLiftSpanRenderer.drawQuads(buffers.getBuffer(SHAFT), poseStack.last(),
                CoasterAnchorpointShaftModel.quads(blockEntity.getBlockState().getValue(CoasterAnchorpointBlock.FACING)
                    .getAxis()), Vec3.ZERO, packedLight);
        }
    }
}
