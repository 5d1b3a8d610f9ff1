// Stand-in for Minecraft's block render dispatcher (net.minecraft.client.renderer.block.BlockRenderDispatcher): hands out the model renderer and records the blocks the breaking texture is drawn over.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

public class BlockRenderDispatcher {
    // Positions the breaking texture was drawn over, in order.
    public final List<BlockPos> breakingTextures = new ArrayList<>();
    private final ModelBlockRenderer modelRenderer = new ModelBlockRenderer();

    public ModelBlockRenderer getModelRenderer() {
        return modelRenderer;
    }

    // NeoForge's overload, which the game's level render calls.
    public void renderBreakingTexture(BlockState state, BlockPos pos, BlockAndTintGetter level, PoseStack poseStack,
            VertexConsumer consumer, ModelData modelData) {
        breakingTextures.add(pos.immutable());
    }
}
