package dev.lorvivik.simulatedcoasters.client.track;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Cached ribbon meshes of chain-lift spans, dropped when the client level unloads.
 */
@OnlyIn(Dist.CLIENT)
public final class ChainLiftRibbonMeshCache {

    private ChainLiftRibbonMeshCache() {
    }

    public static void clearAll() {
    }
}
