package dev.lorvivik.simulatedcoasters.balloon;

import dev.lorvivik.simulatedcoasters.SimulatedCoastersBlocks;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Host data of one balloon: the host sub-level, the plot-local host cell and, when known, the
 * host's lattice cell. Synced to clients, because the tether renderer draws from it.
 */
public class BalloonBlockEntity extends BlockEntity {
    @Nullable
    private UUID hostSubLevelId;
    private BlockPos hostPos = BlockPos.ZERO;
    @Nullable
    private BlockPos hostLatticePos;

    public BalloonBlockEntity(BlockPos pos, BlockState state) {
        super(SimulatedCoastersBlocks.RED_BALLOON_BE.get(), pos, state);
    }

    /** Null until the balloon has been tied to a host. */
    @Nullable
    public UUID hostSubLevelId() {
        return hostSubLevelId;
    }

    /** Host cell, plot-local to the host sub-level. */
    public BlockPos hostPos() {
        return hostPos;
    }

    /** Null when no lattice cell was stored; callers then resolve it from the live host. */
    @Nullable
    public BlockPos hostLatticePos() {
        return hostLatticePos;
    }

    public BalloonHostKey hostKey() {
        return new BalloonHostKey(hostSubLevelId, hostPos);
    }

    /** Ties this balloon to its host slot and sends the host data to clients. */
    void tieTo(BalloonHostKey host) {
        hostSubLevelId = host.hostSubLevelId();
        hostPos = host.cell();
        setChanged();
        level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        if (hostSubLevelId != null) tag.putUUID("HostSubLevel", hostSubLevelId);
        tag.putLong("HostPos", hostPos.asLong());
        if (hostLatticePos != null) tag.putLong("HostLattice", hostLatticePos.asLong());
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        hostSubLevelId = tag.hasUUID("HostSubLevel") ? tag.getUUID("HostSubLevel") : null;
        hostPos = BlockPos.of(tag.getLong("HostPos"));
        hostLatticePos = tag.contains("HostLattice", Tag.TAG_LONG) ? BlockPos.of(tag.getLong("HostLattice")) : null;
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return saveWithoutMetadata(registries);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
