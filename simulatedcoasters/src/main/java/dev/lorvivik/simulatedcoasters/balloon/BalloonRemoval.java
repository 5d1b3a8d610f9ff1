/*
 * Tears down a balloon sub-level through one shared path. Pop and wrench pickup each play their
 * own effects, then unregister the balloon from its host index and tether controller, clear its
 * balloon block and mark the sub-level removed. A concurrent set of balloon ids under removal
 * blocks re-entry, so a second pop or pickup of the same balloon during teardown returns early,
 * and block-removal callbacks seen during it are ignored. A pop captures the host id and position
 * before teardown and passes them to the cascade logic once the guard is released.
 */
package dev.lorvivik.simulatedcoasters.balloon;

import com.simibubi.create.AllSoundEvents;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.plot.EmbeddedPlotLevelAccessor;
import dev.lorvivik.simulatedcoasters.SimulatedCoastersBlocks;
import dev.lorvivik.simulatedcoasters.SimulatedCoastersSoundEvents;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3d;

/**
 * Single entry for balloon cleanup. Survival pickup and pop both run through {@link #detachAndRemove} / tether cleanup.
 */
public final class BalloonRemoval {
    /**
     * Ids of balloons whose teardown is running; add returns false for an id already present,
     * which is how pop and safelyRemove reject re-entry. Ids are removed in finally blocks, so a
     * thrown exception does not leave a balloon stuck as removing.
     */
    private static final Set<UUID> REMOVING = ConcurrentHashMap.newKeySet();
    /**
     * Half-range of the random pop pitch: the difference of two uniform floats lies in (-1, 1), so
     * pitch falls between 0.92 and 1.08.
     */
    private static final float POP_PITCH_SPREAD = 0.08F;

    private BalloonRemoval() {}

    /**
     * True only while pop or safelyRemove is tearing this balloon down; onBalloonBlockRemoved uses
     * it to skip work during such a teardown.
     */
    public static boolean isRemoving(UUID balloonSubLevelId) {
        return REMOVING.contains(balloonSubLevelId);
    }

    /** Pops the balloon with sound and particles (may chain-pop neighbors). */
    public static void pop(ServerLevel level, ServerSubLevel balloonSub) {
        // Already removed or already being removed: return before any effects, so overlapping pops
        // fire the sound and particles once.
        if (balloonSub.isRemoved() || !REMOVING.add(balloonSub.getUniqueId())) {
            return;
        }
        UUID balloonId = balloonSub.getUniqueId();
        // Host id and position are read before detachAndRemove marks the sub-level removed,
        // because the cascade needs them afterwards.
        UUID hostSubLevelId = BalloonCascadePop.hostSubLevelIdOf(level, balloonSub);
        Vector3d poppedPos = new Vector3d(balloonSub.logicalPose().position());
        try {
            playPopEffects(level, balloonSub);
            detachAndRemove(level, balloonSub, true);
        } finally {
            REMOVING.remove(balloonId);
        }
        // Outside the try, so the cascade is skipped if teardown threw; it also runs after this id
        // has left REMOVING.
        BalloonCascadePop.onBalloonPopped(level, hostSubLevelId, poppedPos, balloonId);
    }

    /** Removes the balloon without particles; only a wrench-remove sound is played. */
    public static boolean safelyRemove(ServerLevel level, ServerSubLevel balloonSub) {
        // Returns false for a removed or in-progress balloon, so a caller such as wrench pickup
        // can skip returning an item.
        if (balloonSub.isRemoved() || !REMOVING.add(balloonSub.getUniqueId())) {
            return false;
        }
        UUID balloonId = balloonSub.getUniqueId();
        try {
            playPickupEffects(level, balloonSub);
            detachAndRemove(level, balloonSub, true);
        } finally {
            REMOVING.remove(balloonId);
        }
        return true;
    }

    /** Host broken — pops the balloon. */
    public static void onHostBroken(ServerLevel level, ServerSubLevel balloonSub) {
        pop(level, balloonSub);
    }

    /** Balloon plot block removed — tether only, no extra FX. */
    public static void onBalloonBlockRemoved(ServerLevel level, ServerSubLevel balloonSub) {
        // Does not claim a REMOVING slot, and passes false so the already-removed balloon block is
        // not touched again.
        if (balloonSub.isRemoved() || isRemoving(balloonSub.getUniqueId())) {
            return;
        }
        detachAndRemove(level, balloonSub, false);
    }

    /**
     * With breakBalloonBlock false the block at the plot origin is left alone. The host index
     * entry is dropped only while a BalloonBlockEntity is still present, whereas the tether entry
     * is dropped in every case.
     */
    private static void detachAndRemove(ServerLevel level, ServerSubLevel balloonSub, boolean breakBalloonBlock) {
        if (balloonSub.isRemoved()) {
            return;
        }
        BalloonBlockEntity be = balloonBlockEntity(balloonSub);
        if (be != null) {
            BalloonHostIndex.get(level).unregisterBalloon(balloonSub.getUniqueId());
        }
        BalloonTetherController.unregister(balloonSub.getUniqueId());
        if (breakBalloonBlock) {
            EmbeddedPlotLevelAccessor embedded = balloonSub.getPlot().getEmbeddedLevelAccessor();
            BlockState state = embedded.getBlockState(BlockPos.ZERO);
            // Only the red balloon block is cleared; any other block at the origin is kept.
            if (state.is(SimulatedCoastersBlocks.RED_BALLOON.get())) {
                embedded.setBlock(BlockPos.ZERO, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            }
        }
        // Guarded so markRemoved runs at most once if the sub-level became removed during the
        // steps above.
        if (!balloonSub.isRemoved()) {
            balloonSub.markRemoved();
        }
    }

    /**
     * Effects are centred on the plot's center block cell, not on the balloon's logical pose.
     */
    private static void playPopEffects(ServerLevel level, ServerSubLevel balloonSub) {
        BlockPos cell = balloonSub.getPlot().getCenterBlock();
        BlockState state = balloonSub.getPlot().getEmbeddedLevelAccessor().getBlockState(BlockPos.ZERO);
        double x = cell.getX() + 0.5D;
        double y = cell.getY() + 0.5D;
        double z = cell.getZ() + 0.5D;
        float pitch = 1.0F + (level.getRandom().nextFloat() - level.getRandom().nextFloat()) * POP_PITCH_SPREAD;
        level.playSound(
                null,
                cell,
                SimulatedCoastersSoundEvents.BALLOON_POP.get(),
                SoundSource.BLOCKS,
                1.0F,
                pitch
        );
        // Runs before detachAndRemove clears the block, so its state is still readable here; the
        // poof cloud below is sent regardless.
        if (state.is(SimulatedCoastersBlocks.RED_BALLOON.get())) {
            level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, state), x, y, z, 12, 0.2D, 0.2D, 0.2D, 0.05D);
        }
        level.sendParticles(ParticleTypes.POOF, x, y, z, 8, 0.15D, 0.15D, 0.15D, 0.02D);
    }

    private static void playPickupEffects(ServerLevel level, ServerSubLevel balloonSub) {
        BlockPos cell = balloonSub.getPlot().getCenterBlock();
        // Pitch is uniform in [0.5, 1.0).
        float pitch = level.getRandom().nextFloat() * 0.5F + 0.5F;
        AllSoundEvents.WRENCH_REMOVE.playOnServer(level, cell, 1.0F, pitch);
    }

    /**
     * Null when the origin cell of the embedded plot holds no BalloonBlockEntity.
     */
    @Nullable
    private static BalloonBlockEntity balloonBlockEntity(ServerSubLevel balloonSub) {
        EmbeddedPlotLevelAccessor embedded = balloonSub.getPlot().getEmbeddedLevelAccessor();
        return embedded.getBlockEntity(BlockPos.ZERO) instanceof BalloonBlockEntity be ? be : null;
    }
}
