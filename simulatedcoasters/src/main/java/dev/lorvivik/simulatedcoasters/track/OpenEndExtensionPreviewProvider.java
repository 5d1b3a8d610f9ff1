package dev.lorvivik.simulatedcoasters.track;

import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;

/**
 * Lets common code ask the client for the blocks an open-end extension preview currently covers,
 * without referencing client classes. The client installs its provider at setup; on a dedicated
 * server none is installed and the set is empty.
 */
public final class OpenEndExtensionPreviewProvider {
    private static Supplier<Set<BlockPos>> provider = Set::of;

    private OpenEndExtensionPreviewProvider() {
    }

    public static void installClient(Supplier<Set<BlockPos>> clientProvider) {
        provider = clientProvider;
    }

    public static Set<BlockPos> previewBlocks() {
        return provider.get();
    }
}
