// Stand-in for Minecraft's overlay texture coordinates (net.minecraft.client.renderer.texture.OverlayTexture): the packed "no overlay" value.
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
    public static final int NO_OVERLAY = 10 << 16;
}
