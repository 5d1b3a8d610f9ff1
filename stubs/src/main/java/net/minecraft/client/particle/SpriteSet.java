// Stand-in for Minecraft's particle sprite list (net.minecraft.client.particle.SpriteSet): the sprite for an age.
package net.minecraft.client.particle;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public interface SpriteSet {
    TextureAtlasSprite get(int age, int lifetime);
}
