// Stand-in for Minecraft's DimensionDataStorage (net.minecraft.world.level.storage): SavedData by name.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

// SavedData by name; save() keeps the dirty ones as NBT in memory, and a later computeIfAbsent of an uncached name
// reads them back.
public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    private final Map<String, CompoundTag> saved = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        SavedData data = cache.get(name);
        if (data == null) {
            CompoundTag tag = saved.get(name);
            data = tag != null ? factory.deserializer().apply(tag.copy(), RegistryAccess.EMPTY)
                    : factory.constructor().get();
            cache.put(name, data);
        }
        return (T) data;
    }

    public void save() {
        for (Map.Entry<String, SavedData> e : cache.entrySet()) {
            if (e.getValue().isDirty()) {
                CompoundTag tag = e.getValue().save(new CompoundTag(), RegistryAccess.EMPTY);
                saved.put(e.getKey(), tag);
                e.getValue().setDirty(false);
            }
        }
    }

    // Closes and opens the world again: what was saved is read back.
    public void reopen() {
        save();
        cache.clear();
    }
}
