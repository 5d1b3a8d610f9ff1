// Stand-in for Minecraft's Level (net.minecraft.world.level): block and block entity storage by position.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

// Block states and block entities kept in maps by position; sounds, particles and added entities are recorded in
// public lists.
public abstract class Level implements BlockAndTintGetter {
    public static final ResourceKey<Level> OVERWORLD =
            ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    public final List<PlayedSound> playedSounds = new ArrayList<>();
    public final List<AddedParticle> addedParticles = new ArrayList<>();
    public final List<Entity> addedEntities = new ArrayList<>();
    /** The crack stage (0-9) shown at each position being broken. */
    public final Map<BlockPos, Integer> destroyProgress = new HashMap<>();
    protected long gameTime;
    private final ResourceKey<Level> dimension;
    private final Map<BlockPos, BlockState> blockStates = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.isClientSide = clientSide;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public boolean isClientSide() {
        return isClientSide;
    }

    public RandomSource getRandom() {
        return random;
    }

    public long getGameTime() {
        return gameTime;
    }

    public RegistryAccess registryAccess() {
        return RegistryAccess.EMPTY;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        // Unset positions read as air; the game gives void air outside the build height, which
        // this stub never does.
        return blockStates.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    // Stores the state, lets the old block clean up, and gives a new EntityBlock its block entity.
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        BlockPos at = pos.immutable();
        BlockState old = getBlockState(at);
        if (old == state) {
            return false;
        }
        if (state.isAir()) {
            blockStates.remove(at);
        } else {
            blockStates.put(at, state);
        }
        old.onRemove(this, at, state, false);
        BlockEntity be = blockEntities.get(at);
        if (be != null) {
            be.setBlockState(state);
        } else if (state.getBlock() instanceof EntityBlock eb) {
            BlockEntity created = eb.newBlockEntity(at, state);
            if (created != null) {
                setBlockEntity(created);
            }
        }
        // Only the client-update bit is honoured; the game also runs onPlace and neighbour and
        // shape updates depending on the flags, which this stub skips.
        if ((flags & Block.UPDATE_CLIENTS) != 0) {
            sendBlockUpdated(at, old, state, flags);
        }
        return true;
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    public void setBlockEntity(BlockEntity be) {
        be.setLevel(this);
        be.clearRemoved();
        BlockEntity old = blockEntities.put(be.getBlockPos(), be);
        if (old != null && old != be) {
            old.setRemoved();
        }
    }

    // A stage outside 0-9 ends the crack, as in the game.
    public void destroyBlockProgress(int breakerId, BlockPos pos, int progress) {
        if (progress >= 0 && progress < 10) {
            destroyProgress.put(pos.immutable(), progress);
        } else {
            destroyProgress.remove(pos);
        }
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity be = blockEntities.remove(pos);
        if (be != null) {
            be.setRemoved();
        }
    }

    // Everything is loaded: the stand-in has no chunks.
    public boolean isLoaded(BlockPos pos) {
        return true;
    }

    /**
     * Does nothing here; the game's server level passes the change on to clients.
     */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    // Light is not simulated: full sky light, no block light.
    @Override
    public int getBrightness(LightLayer layer, BlockPos pos) {
        return layer == LightLayer.SKY ? 15 : 0;
    }

    public boolean addFreshEntity(Entity entity) {
        // Records every entity and always returns true; the game spawns it and can refuse, for
        // example a removed entity.
        addedEntities.add(entity);
        return true;
    }

    public void playSound(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume,
            float pitch) {
        playSound(player, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch);
    }

    public void playSound(Player player, double x, double y, double z, SoundEvent sound, SoundSource source,
            float volume, float pitch) {
        playedSounds.add(new PlayedSound(player, x, y, z, sound, source, volume, pitch));
    }

    public void addParticle(ParticleOptions particle, double x, double y, double z, double xd, double yd, double zd) {
        // Recorded on either side; the game's Level ignores this call and only its client level
        // shows the particle.
        addedParticles.add(new AddedParticle(particle, x, y, z, xd, yd, zd));
    }

    // A sound handed to playSound.
    public record PlayedSound(Player player, double x, double y, double z, SoundEvent sound, SoundSource source,
            float volume, float pitch) {
    }

    // A particle handed to addParticle.
    public record AddedParticle(ParticleOptions particle, double x, double y, double z, double xd, double yd,
            double zd) {
    }
}
