/*
 * Wraps the break-crack draw inside LevelRenderer.renderLevel so that each block position is first
 * checked against AnchorCurveMiningFilter. The original renderBreakingTexture call runs only when
 * the filter does not ask to hide it.
 */
package dev.lorvivik.simulatedcoasters.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.lorvivik.simulatedcoasters.client.track.AnchorCurveMiningFilter;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/** While a curve is mined its crack shows on the curve, so the anchor blocks at its ends get none. */
@Mixin(LevelRenderer.class)
public abstract class LevelRendererMixin {
    /**
     * The descriptor must match renderBreakingTexture's parameter list exactly. The handler takes
     * the dispatcher that received the call first, then those same parameters in order.
     */
    @Redirect(method = "renderLevel", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/renderer/block/BlockRenderDispatcher;renderBreakingTexture("
                    + "Lnet/minecraft/world/level/block/state/BlockState;Lnet/minecraft/core/BlockPos;"
                    + "Lnet/minecraft/world/level/BlockAndTintGetter;Lcom/mojang/blaze3d/vertex/PoseStack;"
                    + "Lcom/mojang/blaze3d/vertex/VertexConsumer;"
                    + "Lnet/neoforged/neoforge/client/model/data/ModelData;)V"))
    private void simulatedcoasters$skipMinedCurveAnchors(BlockRenderDispatcher dispatcher, BlockState state,
            BlockPos pos, BlockAndTintGetter level, PoseStack poseStack, VertexConsumer consumer, ModelData modelData) {
        if (!AnchorCurveMiningFilter.suppressAnchorBlockBreakTexture(pos)) {
            // Every other position keeps the vanilla crack, drawn with the unchanged arguments.
            dispatcher.renderBreakingTexture(state, pos, level, poseStack, consumer, modelData);
        }
    }
}
