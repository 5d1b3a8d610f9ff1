// Stand-in for Minecraft's SimpleBakedModel (net.minecraft.client.resources.model): a model file baked to its quads; the
// host bakes the mods' (blank) model files to ones with no quads.
package net.minecraft.client.resources.model;

import java.util.List;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

public class SimpleBakedModel implements BakedModel {
    private final List<BakedQuad> unculledFaces;
    private final TextureAtlasSprite particleIcon = new TextureAtlasSprite();

    public SimpleBakedModel(List<BakedQuad> unculledFaces) {
        this.unculledFaces = unculledFaces;
    }

    @Override
    public List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource random) {
        // No culled faces are kept, so any non-null side gives no quads, unlike the game.
        return side == null ? unculledFaces : List.of();
    }

    @Override
    public boolean useAmbientOcclusion() {
        // Fixed, as are the next two flags, where the game's come from the baked model.
        return true;
    }

    @Override
    public boolean isGui3d() {
        return true;
    }

    @Override
    public boolean usesBlockLight() {
        return true;
    }

    @Override
    public boolean isCustomRenderer() {
        return false;
    }

    @Override
    public TextureAtlasSprite getParticleIcon() {
        return particleIcon;
    }

    @Override
    public ItemTransforms getTransforms() {
        return ItemTransforms.NO_TRANSFORMS;
    }

    @Override
    public ItemOverrides getOverrides() {
        return ItemOverrides.EMPTY;
    }
}
