// Stand-in for Sable's SubLevelContainer (dev.ryanhcode.sable.api.sublevel): the sub-levels of one level, by id.
package dev.ryanhcode.sable.api.sublevel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import dev.ryanhcode.sable.sublevel.SubLevel;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public class SubLevelContainer {
    private static final Map<Level, SubLevelContainer> CONTAINERS = new WeakHashMap<>();

    protected final Map<UUID, SubLevel> subLevels = new LinkedHashMap<>();

    protected SubLevelContainer() {
    }

    /** The level's container, made on first use: a ServerSubLevelContainer for a server level, else a client one. */
    public static SubLevelContainer getContainer(Level level) {
        return CONTAINERS.computeIfAbsent(level,
            l -> l instanceof ServerLevel server ? new ServerSubLevelContainer(server) : new ClientSubLevelContainer(l));
    }

    /** The live sub-level with this id, or null (also for a null id). */
    public SubLevel getSubLevel(UUID id) {
        refresh();
        return id == null ? null : subLevels.get(id);
    }

    /** A snapshot of the live sub-levels, in the order they were added. */
    public List<SubLevel> getAllSubLevels() {
        refresh();
        return new ArrayList<>(subLevels.values());
    }

    /** Brings the map up to date before a lookup: removed sub-levels leave it. */
    protected void refresh() {
        subLevels.values().removeIf(SubLevel::isRemoved);
    }
}
