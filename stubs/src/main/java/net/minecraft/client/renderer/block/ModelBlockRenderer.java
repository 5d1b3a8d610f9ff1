// Stand-in for Minecraft's block model renderer (net.minecraft.client.renderer.block.ModelBlockRenderer, NeoForge signature): a sink keeping the models drawn.
package net.minecraft.client.renderer.block;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

public class ModelBlockRenderer {
    public final List<BakedModel> rendered = new ArrayList<>();

    /**
     * Only records the model; Minecraft's writes its quads to the consumer.
     */
    public void renderModel(PoseStack.Pose pose, VertexConsumer consumer, BlockState state, BakedModel model,
            float red, float green, float blue, int packedLight, int packedOverlay, ModelData modelData, RenderType renderType) {
        rendered.add(model);
    }
}
