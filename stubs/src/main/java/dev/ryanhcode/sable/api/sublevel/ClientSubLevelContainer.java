// Stand-in for Sable's client sub-level container (dev.ryanhcode.sable.api.sublevel): in one-process single-player it mirrors the integrated server's sub-levels of the same dimension.
package dev.ryanhcode.sable.api.sublevel;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public class ClientSubLevelContainer extends SubLevelContainer {
    private final Level level;

    public ClientSubLevelContainer(Level level) {
        this.level = level;
    }

    /**
     * The sync Sable does over the network: each live server sub-level has a client twin with the same id, the same
     * plot position (in the client level) and a copy of its current and last pose; twins of gone ones are removed.
     */
    @Override
    protected void refresh() {
        MinecraftServer server = Minecraft.getInstance().getSingleplayerServer();
        ServerLevel serverLevel = server == null ? null : server.getLevel(level.dimension());
        Set<UUID> live = new HashSet<>();
        if (serverLevel != null) {
            for (SubLevel source : getContainer(serverLevel).getAllSubLevels()) {
                live.add(source.getUniqueId());
                SubLevel twin = subLevels.computeIfAbsent(source.getUniqueId(), id ->
                    new ClientSubLevel(level, id, new LevelPlot(level, source.getPlot().getCenterBlock())));
                twin.logicalPose().set(source.logicalPose());
                twin.lastPose().set(source.lastPose());
            }
        }
        subLevels.keySet().retainAll(live);
    }
}
