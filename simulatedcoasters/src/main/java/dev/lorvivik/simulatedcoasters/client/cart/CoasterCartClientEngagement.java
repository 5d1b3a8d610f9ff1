/*
 * Keeps per-cart client state that decides whether a cart counts as engaged with a track: a
 * disengaged flag and an end-of-track cooldown, both keyed by the cart's UUID. A cart with no
 * entry is treated as disengaged. Callers search for the nearest graph hit using the radius from
 * engagementSearchDistSq, which depends on the prior flag, then pass the hit to
 * applyEngagementState, which updates the flag. The deprecated helpers run the search themselves.
 * clearSubState drops a cart's entries here and in two other client caches.
 */
package dev.lorvivik.simulatedcoasters.client.cart;

import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.lorvivik.simulatedcoasters.SimulatedCoastersBlocks;
import dev.lorvivik.simulatedcoasters.compat.PhysicsStaffClientDragProbe;
import dev.lorvivik.simulatedcoasters.track.cart.CoasterCartBlock;
import dev.lorvivik.simulatedcoasters.track.cart.CoasterCartRailSnapEligibility;
import dev.lorvivik.simulatedcoasters.track.cart.CoasterCartTrackSnap;
import dev.lorvivik.simulatedcoasters.track.graph.CoasterPathGraph;
import dev.lorvivik.simulatedcoasters.track.graph.CoasterPathTraceEndpoints;
import dev.lorvivik.simulatedcoasters.track.graph.CoasterPathTrackFrame;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.jetbrains.annotations.Nullable;

/**
 * Hysteresis / cooldown so the cart only "engages" near track when appropriate.
 */
@OnlyIn(Dist.CLIENT)
public final class CoasterCartClientEngagement {

    /**
     * A missing entry means disengaged, so a newly seen cart has to pass the re-engage checks
     * before it counts as engaged.
     */
    private static final Map<UUID, Boolean> CLIENT_DISENGAGED = new HashMap<>();
    /**
     * Game tick before which any track hit is refused for that cart; a missing entry is tick 0,
     * meaning no cooldown.
     */
    private static final Map<UUID, Long> ENDPOINT_COOLDOWN_UNTIL = new HashMap<>();

    private CoasterCartClientEngagement() {}

    /**
     * Drops the cart's flag and cooldown together with its stretch gate and track affinity
     * entries; updateAndIsEngaged does this when it sees a removed cart.
     */
    static void clearSubState(UUID id) {
        CLIENT_DISENGAGED.remove(id);
        ENDPOINT_COOLDOWN_UNTIL.remove(id);
        CoasterCartStaffStretchRenderGate.clearSub(id);
        CoasterCartClientFrameCache.clearSubLevelTrackAffinity(id);
    }

    /**
     * Puts the cart back on the disengaged path, so its next hit has to pass the normals check
     * again.
     */
    static void forceDisengaged(UUID subId) {
        CLIENT_DISENGAGED.put(subId, Boolean.TRUE);
    }

    static boolean isClientEngaged(UUID subId) {
        // Unknown ids read as disengaged and return false.
        return !CLIENT_DISENGAGED.getOrDefault(subId, true);
    }

    static double engagementSearchDistSq(UUID subId, boolean staffGrabbing) {
        // The previous flag feeds the search radius, so an engaged cart and a disengaged one
        // search different distances for the same track.
        boolean wasDisengaged = CLIENT_DISENGAGED.getOrDefault(subId, true);
        return CoasterCartTrackSnap.engagedTrackSearchDistSq(wasDisengaged, staffGrabbing);
    }

    static boolean applyEngagementState(
            ClientLevel level,
            CoasterPathGraph graph,
            SubLevel sub,
            UUID subId,
            @Nullable CoasterPathTrackFrame.GraphHit hit,
            List<CoasterPathTraceEndpoints.OpenEndRef> openEndRefs
    ) {
        long gameTime = level.getGameTime();
        long cooldownUntil = ENDPOINT_COOLDOWN_UNTIL.getOrDefault(subId, 0L);
        boolean cooldownActive = gameTime < cooldownUntil;
        boolean wasDisengaged = CLIENT_DISENGAGED.getOrDefault(subId, true);
        // An open-track-end hit disengages the cart and starts a five-tick cooldown; at game time
        // 100 the cooldown runs until 105, so hits at ticks 101 to 104 are refused and tick 105
        // may engage again.
        if (hit != null && CoasterCartTrackSnap.shouldDisengageAtOpenEndHit(level, graph, hit, openEndRefs)) {
            ENDPOINT_COOLDOWN_UNTIL.put(subId, gameTime + 5L);
            CLIENT_DISENGAGED.put(subId, Boolean.TRUE);
            return false;
        }
        // During the cooldown every hit is refused; a null hit falls through to the next check,
        // which also disengages.
        if (cooldownActive && hit != null) {
            CLIENT_DISENGAGED.put(subId, Boolean.TRUE);
            return false;
        }
        if (hit == null) {
            CLIENT_DISENGAGED.put(subId, Boolean.TRUE);
            return false;
        }
        // Only a cart that was disengaged must pass the normals check, so an engaged cart keeps
        // engagement without it; this difference is the hysteresis.
        if (wasDisengaged && !CoasterCartTrackSnap.normalsAllowReengage(sub, level, hit)) {
            CLIENT_DISENGAGED.put(subId, Boolean.TRUE);
            return false;
        }
        CLIENT_DISENGAGED.put(subId, Boolean.FALSE);
        return true;
    }

    @Deprecated
    public static boolean updateAndIsEngaged(
            ClientLevel level,
            SubLevel sub,
            Vec3 bearingWorld,
            CoasterPathGraph pathGraph,
            List<CoasterPathTraceEndpoints.OpenEndRef> openEndRefs
    ) {
        UUID id = sub.getUniqueId();
        if (sub.isRemoved()) {
            clearSubState(id);
            return false;
        }
        boolean wasDisengaged = CLIENT_DISENGAGED.getOrDefault(id, true);
        boolean staffGrabbing = PhysicsStaffClientDragProbe.isAnyPhysicsStaffGrabbing(level, sub);
        double searchSq = CoasterCartTrackSnap.engagedTrackSearchDistSq(wasDisengaged, staffGrabbing);
        // An empty graph yields no hit, which disengages the cart.
        CoasterPathTrackFrame.GraphHit hit = pathGraph.edges().isEmpty()
                ? null
                : CoasterPathTrackFrame.nearestGraphHit(level, pathGraph, bearingWorld, searchSq);
        // The hit is filtered for this bearing before it reaches the state update, so a refused
        // hit behaves like no hit.
        hit = CoasterCartRailSnapEligibility.filterHitForBearing(sub, level, hit);
        return applyEngagementState(level, pathGraph, sub, id, hit, openEndRefs);
    }

    @Deprecated
    @Nullable
    public static CoasterPathTrackFrame.GraphHit nearestHitForVisual(
            Level level,
            CoasterPathGraph pathGraph,
            Vec3 bearingVisual,
            float partialTick
    ) {
        // Uses a fixed search value of 6.25 with the partial tick, unlike the engagement-dependent
        // value used by updateAndIsEngaged.
        return pathGraph.edges().isEmpty()
                ? null
                : CoasterPathTrackFrame.nearestGraphHit(
                        level,
                        pathGraph,
                        bearingVisual,
                        6.25,
                        Double.valueOf(partialTick)
                );
    }

    public static boolean isSnapEngagedBlock(Level level, BlockPos bearingCell) {
        BlockState st = level.getBlockState(bearingCell);
        CoasterCartBlock bearingBlock = SimulatedCoastersBlocks.COASTER_CART_BLOCK.get();
        // Requires both the cart block type and its SNAP_ENGAGED property set; any other block
        // returns false.
        return st.is(bearingBlock) && st.getValue(CoasterCartBlock.SNAP_ENGAGED);
    }

    @Deprecated
    @Nullable
    public static CoasterPathTrackFrame.GraphHit nearestHitWhenSnapEngaged(
            SubLevel bearingSub,
            Level level,
            CoasterPathGraph pathGraph,
            Vec3 bearingLogical,
            Vec3 bearingVisual,
            float partialTick,
            boolean snapEngaged
    ) {
        // Without snap engagement or track edges there is no hit, and no search is made.
        if (!snapEngaged || pathGraph.edges().isEmpty()) {
            return null;
        }
        // The visual position is searched first; only if that finds nothing is the logical
        // position searched, without a partial tick.
        CoasterPathTrackFrame.GraphHit hit = nearestHitForVisual(level, pathGraph, bearingVisual, partialTick);
        if (hit == null) {
            hit = CoasterPathTrackFrame.nearestGraphHit(level, pathGraph, bearingLogical, 6.25);
        }
        return CoasterCartRailSnapEligibility.filterHitForBearing(bearingSub, level, hit);
    }
}
