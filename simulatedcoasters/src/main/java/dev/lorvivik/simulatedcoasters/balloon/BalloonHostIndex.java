package dev.lorvivik.simulatedcoasters.balloon;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

import org.jetbrains.annotations.Nullable;

/**
 * Server saved data: one string per host slot, keyed by {@link BalloonHostKey}.
 * <p>
 * A host may have at most one string; at most one balloon may be tied to a host.
 */
public final class BalloonHostIndex extends SavedData {
    private static final String ID = "simulatedcoasters_balloon_hosts";

    /**
     * Each host key holds one balloon id. The same balloon id can sit under several keys unless
     * registerLoaded or rebindHost prune it.
     */
    private final Map<BalloonHostKey, UUID> hostToBalloon = new HashMap<>();

    private BalloonHostIndex() {
    }

    /**
     * The first call creates an empty index; later calls load the saved "Hosts" list.
     */
    public static BalloonHostIndex get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(BalloonHostIndex::new, BalloonHostIndex::load, null),
                ID
        );
    }

    private static BalloonHostIndex load(CompoundTag tag, HolderLookup.Provider registries) {
        BalloonHostIndex index = new BalloonHostIndex();
        // A save without a "Hosts" list loads as an empty index.
        if (!tag.contains("Hosts", Tag.TAG_LIST)) return index;
        ListTag list = tag.getList("Hosts", Tag.TAG_COMPOUND);
        for (Tag entry : list) {
            // The list is read as TAG_COMPOUND, so each entry casts to a compound.
            CompoundTag c = (CompoundTag) entry;
            var host = new BalloonHostKey(c.getUUID("HostSubLevel"), BlockPos.of(c.getLong("HostPos")));
            index.hostToBalloon.put(host, c.getUUID("BalloonSubLevel"));
        }
        return index;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (var e : hostToBalloon.entrySet()) {
            CompoundTag c = new CompoundTag();
            c.putUUID("HostSubLevel", e.getKey().hostSubLevelId());
            // The cell is packed with BlockPos.asLong and restored by BlockPos.of in load.
            c.putLong("HostPos", e.getKey().cell().asLong());
            c.putUUID("BalloonSubLevel", e.getValue());
            list.add(c);
        }
        tag.put("Hosts", list);
        return tag;
    }

    public boolean hasBalloonAt(BalloonHostKey host) {
        return hostToBalloon.containsKey(host);
    }

    /**
     * The index is marked dirty only when an entry was actually removed.
     */
    public void unregisterHost(BalloonHostKey host) {
        if (hostToBalloon.remove(host) != null) {
            setDirty();
        }
    }

    /** Registers {@code host} → {@code balloon}. Caller must ensure the host string is free. */
    public void register(BalloonHostKey host, UUID balloonSubLevelId) {
        hostToBalloon.put(host, balloonSubLevelId);
        setDirty();
    }

    /** Binds the balloon to {@code host}, dropping any other entry it still had. */
    public void registerLoaded(BalloonHostKey host, UUID balloonSubLevelId) {
        // Old keys for this balloon are dropped first, so it ends up bound to exactly one host.
        hostToBalloon.entrySet().removeIf(e -> e.getValue().equals(balloonSubLevelId));
        hostToBalloon.put(host, balloonSubLevelId);
        setDirty();
    }

    public void unregisterBalloon(UUID balloonSubLevelId) {
        // The map is keyed by host, so finding a balloon scans every entry.
        var it = hostToBalloon.entrySet().iterator();
        boolean changed = false;
        while (it.hasNext()) {
            if (it.next().getValue().equals(balloonSubLevelId)) {
                it.remove();
                changed = true;
            }
        }
        if (changed) setDirty();
    }

    /** All balloons tied to strings on this host plot cell. */
    public List<UUID> balloonsOnHostCell(BlockPos cell) {
        List<UUID> result = new ArrayList<>();
        for (var e : hostToBalloon.entrySet()) {
            if (e.getKey().cell().equals(cell)) {
                result.add(e.getValue());
            }
        }
        return result;
    }

    /**
     * Balloons whose host resolves to the given lattice cell.
     * Uses {@link #hostPlotLattice} to resolve each host against its live sub-level.
     */
    public List<UUID> balloonsOnHostLatticeCell(ServerLevel level, BlockPos latticeCell) {
        List<UUID> result = new ArrayList<>();
        for (var e : hostToBalloon.entrySet()) {
            BlockPos lattice = hostPlotLattice(level, e.getKey());
            if (lattice != null && lattice.equals(latticeCell)) {
                result.add(e.getValue());
            }
        }
        return result;
    }

    @Nullable
    public BlockPos hostPlotLattice(ServerLevel level, BalloonHostKey host) {
        ServerSubLevel hostSub = BalloonPlacement.resolveHostSub(level, host.hostSubLevelId());
        if (hostSub == null) return null;
        return BalloonPlacement.plotLatticeCell(hostSub, host.cell());
    }

    @Nullable
    public BlockPos hostPlotLattice(ServerLevel level, BalloonBlockEntity be) {
        // The lattice position stored on the block entity wins; the live host is resolved only
        // when none is stored.
        BlockPos stored = be.hostLatticePos();
        return stored != null ? stored : hostPlotLattice(level, be.hostKey());
    }

    public List<Map.Entry<BalloonHostKey, UUID>> entries() {
        // The entries are copied, so callers can change the index while they iterate.
        return new ArrayList<>(hostToBalloon.entrySet());
    }

    /** Moves a string binding from one host key to another. */
    public void rebindHost(BalloonHostKey oldHost, BalloonHostKey newHost, UUID balloonSubLevelId) {
        // A same-key rebind is a no-op and does not mark the index dirty.
        if (oldHost.equals(newHost)) return;
        hostToBalloon.remove(oldHost);
        // This overwrites any balloon already bound to newHost.
        hostToBalloon.put(newHost, balloonSubLevelId);
        setDirty();
    }

    /**
     * Block break on the host lattice {@code cell}: every balloon whose host resolves
     * to that cell is treated as having lost its host.
     */
    public void breakBalloonsOnHostCell(ServerLevel level, BlockPos cell) {
        for (UUID balloonId : new ArrayList<>(balloonsOnHostLatticeCell(level, cell))) {
            // Balloons that cannot be found keep their entries here.
            ServerSubLevel balloon = BalloonResolve.findBalloonById(level, balloonId);
            if (balloon != null) {
                BalloonRemoval.onHostBroken(level, balloon);
            }
        }
    }

    @Nullable
    public ServerSubLevel findByHost(ServerLevel level, BalloonHostKey host) {
        UUID id = hostToBalloon.get(host);
        // A stale id whose balloon is gone returns null while its entry stays.
        return id == null ? null : BalloonResolve.findBalloonById(level, id);
    }
}
