// Stand-in for Minecraft's HolderLookup (net.minecraft.core): only its Provider, passed through NBT save/load.
package net.minecraft.core;

public interface HolderLookup {
    // Stand-in for HolderLookup.Provider: the registries' view handed to serialisation code.
    interface Provider {
    }
}
