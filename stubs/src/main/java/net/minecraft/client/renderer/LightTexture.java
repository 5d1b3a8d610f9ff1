// Stand-in for Minecraft's light map (net.minecraft.client.renderer.LightTexture): packing of block and sky light.
package net.minecraft.client.renderer;

public class LightTexture {
    public static int pack(int blockLight, int skyLight) {
        return blockLight << 4 | skyLight << 20;
    }
}
