// Stand-in for Minecraft's atlas sprite (net.minecraft.client.renderer.texture.TextureAtlasSprite): an opaque sprite handle.
package net.minecraft.client.renderer.texture;

public class TextureAtlasSprite {
}
