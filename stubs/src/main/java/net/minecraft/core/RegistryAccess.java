// Stand-in for Minecraft's RegistryAccess (net.minecraft.core): the registries of a level, as a lookup provider.
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess EMPTY = new RegistryAccess() {
    };
}
