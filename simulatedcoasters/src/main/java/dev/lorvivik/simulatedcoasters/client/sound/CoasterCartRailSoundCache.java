/*
 * Keeps per-tick client data for coaster rail sounds. beginClientTick first advances the frame
 * cache, then rebuilds the cart tables once per game tick, and finally refreshes the open path
 * ends of the client track graph. The cart tables map each cart's UUID to its bearing plot
 * position and sub-level, and mark one sound leader per linked train: the member with the smallest
 * UUID. The accessors return the live static collections, so callers see them cleared and refilled
 * on the next new tick.
 */
package dev.lorvivik.simulatedcoasters.client.sound;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.lorvivik.simulatedcoasters.client.cart.CoasterCartClientFrameCache;
import dev.lorvivik.simulatedcoasters.client.track.graph.CoasterPathGraphManagerClient;
import dev.lorvivik.simulatedcoasters.track.cart.CoasterCartTrackSnap;
import dev.lorvivik.simulatedcoasters.track.cart.CoasterCartTrainLinkConstraint;
import dev.lorvivik.simulatedcoasters.track.graph.CoasterPathEdge;
import dev.lorvivik.simulatedcoasters.track.graph.CoasterPathGraph;
import dev.lorvivik.simulatedcoasters.track.graph.CoasterPathTraceEndpoints;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.jetbrains.annotations.Nullable;

@OnlyIn(Dist.CLIENT)
public final class CoasterCartRailSoundCache {

    /**
     * openEnds and openEndRefs are always recomputed together from the same edge index set, so
     * both describe the same graph snapshot.
     */
    private static List<Vec3> openEnds = List.of();
    private static List<CoasterPathTraceEndpoints.OpenEndRef> openEndRefs = List.of();
    private static final int OPEN_ENDS_REFRESH_INTERVAL_TICKS = 10;
    private static int openEndsCachedAtTick = Integer.MIN_VALUE;
    /**
     * Starting at -1 means the first non-empty graph always differs from the cached count and is
     * recomputed at once.
     */
    private static int openEndsCachedEdgeCount = -1;

    /**
     * Holds the game tick of the last cart table rebuild, so repeat calls within one tick reuse
     * the tables.
     */
    private static int trainCacheTick = Integer.MIN_VALUE;
    private static final Set<UUID> SOUND_LEADER_IDS = new HashSet<>();
    private static final Map<UUID, BlockPos> BEARING_PLOT_BY_CART = new HashMap<>();
    private static final Map<UUID, SubLevel> CART_SUB_BY_ID = new HashMap<>();

    private CoasterCartRailSoundCache() {
    }

    public static void beginClientTick(ClientLevel level) {
        CoasterCartClientFrameCache.beginClientTick(level);
        refreshTrainSoundCache(level);

        CoasterPathGraph graph = CoasterPathGraphManagerClient.get(level);
        List<CoasterPathEdge> edges = graph.edges();
        int edgeCount = edges.size();
        int tick = (int) level.getGameTime();
        // An empty graph clears both lists and stamps the count and tick, so adding a first edge
        // later triggers a recompute.
        if (edges.isEmpty()) {
            openEnds = List.of();
            openEndRefs = List.of();
            openEndsCachedEdgeCount = 0;
            openEndsCachedAtTick = tick;
            return;
        }

        // Recompute open ends when the graph changes size or the cache is stale
        if (edgeCount != openEndsCachedEdgeCount
            || tick - openEndsCachedAtTick >= OPEN_ENDS_REFRESH_INTERVAL_TICKS) {
            // For example, with 12 edges cached at tick 100, tick 109 with 12 edges reuses the
            // lists and tick 110 recomputes them. An edge added at tick 103 forces a recompute at
            // once.
            openEndsCachedEdgeCount = edgeCount;
            openEndsCachedAtTick = tick;
            // Every edge index is passed in, so both the refs and the world positions cover the
            // whole graph.
            Set<Integer> indices = CoasterPathTraceEndpoints.allEdgeIndices(graph);
            openEndRefs = CoasterPathTraceEndpoints.pathOpenEndRefs(level, graph, indices);
            openEnds = CoasterPathTraceEndpoints.pathEndpointWorldPositions(level, graph, indices);
        }
    }

    public static boolean isSoundLeader(UUID cartId) {
        return SOUND_LEADER_IDS.contains(cartId);
    }

    /**
     * Returns the live map rather than a copy; its contents are replaced at the next new game
     * tick.
     */
    public static Map<UUID, BlockPos> bearingPlotByCart() {
        return BEARING_PLOT_BY_CART;
    }

    public static Set<UUID> soundLeaderIds() {
        return SOUND_LEADER_IDS;
    }

    @Nullable
    public static SubLevel cartSubLevel(UUID cartId) {
        return CART_SUB_BY_ID.get(cartId);
    }

    public static List<Vec3> openPathEnds() {
        return openEnds;
    }

    public static List<CoasterPathTraceEndpoints.OpenEndRef> openPathEndRefs() {
        return openEndRefs;
    }

    /**
     * Rebuilds the bearing, sub-level and leader tables from every live sub-level. It skips
     * sub-levels with no representative bearing plot position.
     */
    private static void refreshTrainSoundCache(ClientLevel level) {
        int tick = (int) level.getGameTime();
        if (tick == trainCacheTick) {
            return;
        }
        trainCacheTick = tick;
        // Clearing happens before the container check, so with no container every lookup returns
        // empty or null.
        SOUND_LEADER_IDS.clear();
        BEARING_PLOT_BY_CART.clear();
        CART_SUB_BY_ID.clear();

        SubLevelContainer container = SubLevelContainer.getContainer(level);
        if (container == null) {
            return;
        }

        // Collects the ids of trains that already have a leader. Later members of such a train
        // still get their bearing and sub-level recorded, but skip leader election.
        Set<UUID> assigned = new HashSet<>();
        for (SubLevel sub : container.getAllSubLevels()) {
            if (sub.isRemoved()) {
                continue;
            }
            BlockPos bearing = CoasterCartTrackSnap.representativeBearingPlotPos(sub);
            if (bearing == null) {
                continue;
            }
            UUID id = sub.getUniqueId();
            BEARING_PLOT_BY_CART.put(id, bearing);
            CART_SUB_BY_ID.put(id, sub);
            if (assigned.contains(id)) {
                continue;
            }
            // The cart with the smallest UUID in a linked train plays the train's sound
            Set<UUID> train = CoasterCartTrainLinkConstraint.getTrainLinkedCartIds(sub);
            UUID leader = null;
            // For example, a train {C, A, B} where A compares lowest under UUID.compareTo yields
            // A. A is chosen whichever member is visited first, so the result is stable across
            // ticks.
            for (UUID member : train) {
                if (leader == null || member.compareTo(leader) < 0) {
                    leader = member;
                }
            }
            // An empty linked set leaves leader null, so the cart leads itself.
            if (leader == null) {
                leader = id;
            }
            SOUND_LEADER_IDS.add(leader);
            assigned.addAll(train);
        }
    }
}
