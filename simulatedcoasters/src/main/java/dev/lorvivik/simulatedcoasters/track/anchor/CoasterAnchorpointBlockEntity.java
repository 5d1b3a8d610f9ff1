package dev.lorvivik.simulatedcoasters.track.anchor;

import com.simibubi.create.content.trains.track.BezierConnection;

import dev.lorvivik.simulatedcoasters.SimulatedCoastersBlocks;
import dev.lorvivik.simulatedcoasters.track.CoasterPeerCurveHandleLengths;
import dev.lorvivik.simulatedcoasters.track.CoasterTrackCurveDrops;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Holds the curves of the legs incident to this anchor, keyed by the anchor at the other end.
 * Every leg is stored at both of its ends: the end that is first in the primary orientation keeps
 * the primary curve, the other end its secondary() mirror. An anchor carries at most two legs.
 */
public class CoasterAnchorpointBlockEntity extends BlockEntity {
    private static final String PEER_CURVES_TAG = "AnchorPeerCurves";
    private static final String PEER_TAG = "Peer";
    private static final String CURVE_TAG = "Curve";
    private static final String HANDLE_FIRST_TAG = "HandleFirst";
    private static final String HANDLE_SECOND_TAG = "HandleSecond";
    private static final String JOINT_BANK_TAG = "JointBank";
    private static final String HUB_LIFT_TAG = "HubLift";
    private static final String DYE_TAG = "Dye";
    private static final String CHAIN_LIFT_TAG = "ChainLift";

    private final Map<BlockPos, BezierConnection> anchorPeerCurves = new LinkedHashMap<>();
    /** The joint's shape as edited with the Bezier handles; saved and synced with the curves. */
    private float jointBankRadians;
    private float hubLiftBlocks;
    /** Dye colour and chain lift of legs, keyed and kept at both ends like the curves. */
    private final Map<BlockPos, DyeColor> peerCurveDyes = new HashMap<>();
    private final Set<BlockPos> chainLiftPeers = new HashSet<>();

    public CoasterAnchorpointBlockEntity(BlockPos pos, BlockState state) {
        super(SimulatedCoastersBlocks.COASTER_ANCHORPOINT_BE.get(), pos, state);
    }

    public Map<BlockPos, BezierConnection> getAnchorPeerCurvesView() {
        return Collections.unmodifiableMap(anchorPeerCurves);
    }

    public int legCount() {
        return anchorPeerCurves.size();
    }

    /** A peer already linked may be re-linked (its curve replaced); a new peer needs a free leg slot. */
    public boolean canAcceptAnchorPeer(BlockPos peer) {
        if (peer.equals(worldPosition)) {
            return false;
        }
        return anchorPeerCurves.containsKey(peer) || anchorPeerCurves.size() < 2;
    }

    /** Where every leg at this anchor starts, in the coordinates curve starts use. */
    public static Vec3 worldCenter(Level level, BlockPos pos) {
        return Vec3.atCenterOf(pos);
    }

    /** Unit normal of the face the anchor is mounted on; world up for anything that is not an anchor. */
    public static Vec3 localUp(Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (state.hasProperty(CoasterAnchorpointBlock.FACING)) {
            return Vec3.atLowerCornerOf(state.getValue(CoasterAnchorpointBlock.FACING).getNormal());
        }
        return new Vec3(0, 1, 0);
    }

    /** Bank of the joint about the track tangent, in radians. */
    public float getJointBankRadians() {
        return jointBankRadians;
    }

    /** How far the legs' shared start is lifted off the anchor's center, in blocks along its face up. */
    public float getHubLiftBlocks() {
        return hubLiftBlocks;
    }

    /**
     * Stores or replaces the leg between this anchor and peer, at both ends. The curve may come in
     * either orientation; it is stored so that each end's copy starts at that end.
     */
    public void putAnchorPeerCurve(Level level, BlockPos peer, BezierConnection curve) {
        BezierConnection here = curve.bePositions.getFirst().equals(worldPosition) ? curve : curve.secondary();
        CoasterPeerCurveHandleLengths.carryLengthsToReplacement(curve, here);
        BlockPos peerPos = peer.immutable();
        anchorPeerCurves.put(peerPos, here);
        notifyCurvesChanged(level);
        if (level.getBlockEntity(peerPos) instanceof CoasterAnchorpointBlockEntity peerBe) {
            BezierConnection mirror = here.secondary();
            CoasterPeerCurveHandleLengths.carryLengthsToReplacement(here, mirror);
            peerBe.anchorPeerCurves.put(worldPosition, mirror);
            peerBe.notifyCurvesChanged(level);
        }
    }

    @Nullable
    public DyeColor getCurveDye(BlockPos peer) {
        return peerCurveDyes.get(peer);
    }

    public Set<BlockPos> getChainLiftPeersView() {
        return Collections.unmodifiableSet(chainLiftPeers);
    }

    /** Dyes the leg toward peer at both ends; null clears the colour. */
    public void setCurveDye(Level level, BlockPos peer, @Nullable DyeColor color) {
        editLegAtBothEnds(level, peer, (be, other) -> be.peerCurveDyes.compute(other, (key, old) -> color));
    }

    public void toggleChainLift(Level level, BlockPos peer) {
        editLegAtBothEnds(level, peer, (be, other) -> {
            if (!be.chainLiftPeers.remove(other)) {
                be.chainLiftPeers.add(other);
            }
        });
    }

    /** Drops the leg toward peer, at both ends. */
    public void removeAnchorPeerCurve(Level level, BlockPos peer) {
        editLegAtBothEnds(level, peer, (be, other) -> be.anchorPeerCurves.remove(other));
    }

    private void editLegAtBothEnds(Level level, BlockPos peer,
                                   BiConsumer<CoasterAnchorpointBlockEntity, BlockPos> edit) {
        edit.accept(this, peer);
        notifyCurvesChanged(level);
        if (level.getBlockEntity(peer) instanceof CoasterAnchorpointBlockEntity peerBe) {
            edit.accept(peerBe, worldPosition);
            peerBe.notifyCurvesChanged(level);
        }
    }

    /** Drops every leg of this anchor, at both ends, and gives back the track items each cost. */
    void removeAllAnchorPeerCurves(Level level) {
        List<BlockPos> peers = new ArrayList<>(anchorPeerCurves.keySet());
        anchorPeerCurves.clear();
        notifyCurvesChanged(level);
        for (BlockPos peer : peers) {
            CoasterTrackCurveDrops.dropTrackItemsForAnchorPair(level, worldPosition, peer);
            if (level.getBlockEntity(peer) instanceof CoasterAnchorpointBlockEntity peerBe
                && peerBe.anchorPeerCurves.remove(worldPosition) != null) {
                peerBe.notifyCurvesChanged(level);
            }
        }
    }

    private void notifyCurvesChanged(Level level) {
        // A leg that is gone takes its colour and chain lift with it.
        peerCurveDyes.keySet().retainAll(anchorPeerCurves.keySet());
        chainLiftPeers.retainAll(anchorPeerCurves.keySet());
        setChanged();
        BlockState state = getBlockState();
        level.sendBlockUpdated(worldPosition, state, state, Block.UPDATE_CLIENTS);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        ListTag list = new ListTag();
        for (Map.Entry<BlockPos, BezierConnection> e : anchorPeerCurves.entrySet()) {
            CompoundTag entry = new CompoundTag();
            entry.putLong(PEER_TAG, e.getKey().asLong());
            entry.put(CURVE_TAG, e.getValue().write(worldPosition));
            float[] handles = CoasterPeerCurveHandleLengths.storedHandleLengths(e.getValue());
            if (handles != null) {
                entry.putDouble(HANDLE_FIRST_TAG, handles[0]);
                entry.putDouble(HANDLE_SECOND_TAG, handles[1]);
            }
            DyeColor dye = peerCurveDyes.get(e.getKey());
            if (dye != null) {
                entry.putInt(DYE_TAG, dye.getId());
            }
            entry.putBoolean(CHAIN_LIFT_TAG, chainLiftPeers.contains(e.getKey()));
            list.add(entry);
        }
        tag.put(PEER_CURVES_TAG, list);
        tag.putDouble(JOINT_BANK_TAG, jointBankRadians);
        tag.putDouble(HUB_LIFT_TAG, hubLiftBlocks);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        anchorPeerCurves.clear();
        peerCurveDyes.clear();
        chainLiftPeers.clear();
        ListTag list = tag.getList(PEER_CURVES_TAG, Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            BezierConnection curve = new BezierConnection(entry.getCompound(CURVE_TAG), worldPosition);
            if (entry.contains(HANDLE_FIRST_TAG)) {
                CoasterPeerCurveHandleLengths.setHandleLengths(curve, (float) entry.getDouble(HANDLE_FIRST_TAG),
                    (float) entry.getDouble(HANDLE_SECOND_TAG));
            }
            anchorPeerCurves.put(BlockPos.of(entry.getLong(PEER_TAG)), curve);
            if (entry.contains(DYE_TAG)) {
                peerCurveDyes.put(BlockPos.of(entry.getLong(PEER_TAG)), DyeColor.values()[entry.getInt(DYE_TAG)]);
            }
            if (entry.getBoolean(CHAIN_LIFT_TAG)) {
                chainLiftPeers.add(BlockPos.of(entry.getLong(PEER_TAG)));
            }
        }
        if (level != null && level.isClientSide) {
            ChainLiftClientIndex.update(worldPosition, chainLiftPeers);
        }
        jointBankRadians = (float) tag.getDouble(JOINT_BANK_TAG);
        hubLiftBlocks = (float) tag.getDouble(HUB_LIFT_TAG);
        AnchorJunctionVisualRefresh.queue(level, worldPosition);
    }

    /** The client needs the curves to draw and preview track, so they travel with block updates. */
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return saveWithoutMetadata(registries);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
