package dev.lorvivik.simulatedcoasters.client.track;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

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
 * Draws the chain-lift drive shaft on a coaster anchorpoint with a chain-lift leg, along the axis of
 * the face it is mounted on, next to the Flywheel curve visual.
 */
@OnlyIn(Dist.CLIENT)
public class ChainLiftAnchorShaftRenderer implements BlockEntityRenderer<CoasterAnchorpointBlockEntity> {
    private static final RenderType SHAFT =
        RenderType.entityCutoutNoCull(ResourceLocation.fromNamespaceAndPath("create", "textures/block/axis.png"));

    public ChainLiftAnchorShaftRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(CoasterAnchorpointBlockEntity blockEntity, float partialTick, PoseStack poseStack,
                       MultiBufferSource buffers, int packedLight, int packedOverlay) {
        if (blockEntity.getChainLiftPeersView().isEmpty()) {
            return;
        }
        VertexConsumer vc = buffers.getBuffer(SHAFT);
        PoseStack.Pose pose = poseStack.last();
        float[][] uv = {{0, 0}, {1, 0}, {1, 1}, {0, 1}};
        for (Vec3[] quad : CoasterAnchorpointShaftModel.quads(
            blockEntity.getBlockState().getValue(CoasterAnchorpointBlock.FACING).getAxis())) {
            for (int c = 0; c < 4; c++) {
                ChainLiftSpanRenderer.vertex(vc, pose, quad[c], Vec3.ZERO, uv[c][0], uv[c][1], packedLight, quad[4]);
            }
        }
    }
}
