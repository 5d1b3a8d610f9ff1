// Stand-in for Minecraft's ServerLevel (net.minecraft.server.level): the server side level of a dimension.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.sublevel.SubLevel;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.DimensionDataStorage;

// The server side level of a dimension; block updates reach the client level at once, particle bursts are recorded.
public class ServerLevel extends Level {
    public final List<SentParticles> sentParticles = new ArrayList<>();
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    // Sable hears of every block change inside a sub-level's plot.
    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (!super.setBlock(pos, state, flags)) {
            return false;
        }
        SubLevel subLevel = Sable.HELPER.getContaining(this, pos);
        if (subLevel != null) {
            subLevel.getPlot().onBlockChange(pos.immutable(), state);
        }
        return true;
    }

    // One process plays single-player: a block update reaches the client level of the same dimension at once, with
    // the data of the block entity's update packet, as the game's packets would carry them.
    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        Level client = Minecraft.getInstance().level;
        if (client == null || client == this || !client.dimension().equals(dimension())) {
            return;
        }
        client.setBlock(pos, newState, flags);
        BlockEntity be = getBlockEntity(pos);
        BlockEntity clientBe = client.getBlockEntity(pos);
        if (be != null && clientBe != null && be.getUpdatePacket() instanceof ClientboundBlockEntityDataPacket p
                && !p.getTag().isEmpty()) {
            clientBe.loadWithComponents(p.getTag(), client.registryAccess());
        }
    }

    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
            double xDist, double yDist, double zDist, double speed) {
        sentParticles.add(new SentParticles(particle, x, y, z, count, xDist, yDist, zDist, speed));
        return count;
    }

    // A burst handed to sendParticles.
    public record SentParticles(ParticleOptions particle, double x, double y, double z, int count, double xDist,
            double yDist, double zDist, double speed) {
    }
}
