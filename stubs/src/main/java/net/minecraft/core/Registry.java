// Stand-in for Minecraft's Registry (net.minecraft.core): id <-> value maps, filled by register(...).
package net.minecraft.core;

import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface Registry<T> extends Iterable<T> {
    ResourceKey<? extends Registry<T>> key();

    T get(ResourceLocation id);

    ResourceLocation getKey(T value);

    Set<ResourceLocation> keySet();

    /**
     * registerValue is not part of the game's Registry interface; it stands in for registering
     * through a writable registry and returns the new holder.
     */
    Holder.Reference<T> registerValue(ResourceLocation id, T value);

    default T get(ResourceKey<T> key) {
        return get(key.location());
    }

    default boolean containsKey(ResourceLocation id) {
        return keySet().contains(id);
    }

    static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        registry.registerValue(id, value);
        return value;
    }

    static <V, T extends V> T register(Registry<V> registry, String id, T value) {
        return register(registry, ResourceLocation.parse(id), value);
    }

    static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
        return register(registry, key.location(), value);
    }

    static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, ResourceLocation id, T value) {
        return registry.registerValue(id, value);
    }
}
