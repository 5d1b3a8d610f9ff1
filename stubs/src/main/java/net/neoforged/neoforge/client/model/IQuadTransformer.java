// Stand-in for NeoForge's IQuadTransformer (net.neoforged.neoforge.client.model): makes transformed copies of quads.
package net.neoforged.neoforge.client.model;

import java.util.List;

import net.minecraft.client.renderer.block.model.BakedQuad;

public interface IQuadTransformer {
    /** Ints per vertex in a block quad; the position is the first three. */
    int STRIDE = 8;

    BakedQuad process(BakedQuad quad);

    default List<BakedQuad> process(List<BakedQuad> quads) {
        return quads.stream().map(this::process).toList();
    }
}
