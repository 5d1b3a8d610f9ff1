// Stand-in for Minecraft's block render dispatcher (net.minecraft.client.renderer.block.BlockRenderDispatcher): hands out the model renderer.
package net.minecraft.client.renderer.block;

public class BlockRenderDispatcher {
    private final ModelBlockRenderer modelRenderer = new ModelBlockRenderer();

    public ModelBlockRenderer getModelRenderer() {
        return modelRenderer;
    }
}
