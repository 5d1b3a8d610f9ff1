// Stand-in for FML's ModList (net.neoforged.fml): the containers the stand-in ModLoader built, by mod id.
package net.neoforged.fml;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ModList {
    private static final ModList INSTANCE = new ModList();

    final Map<String, ModContainer> containers = new LinkedHashMap<>();

    private ModList() {
    }

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return containers.containsKey(modId);
    }

    public List<ModContainer> getSortedMods() {
        return List.copyOf(containers.values());
    }
}
