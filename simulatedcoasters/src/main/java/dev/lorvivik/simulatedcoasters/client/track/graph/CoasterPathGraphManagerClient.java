package dev.lorvivik.simulatedcoasters.client.track.graph;

import com.simibubi.create.content.kinetics.KineticDebugger;

import dev.lorvivik.simulatedcoasters.track.anchor.AnchorPeerCurvePendingRemoval;
import dev.lorvivik.simulatedcoasters.track.anchor.CoasterAnchorpointBlockEntity;
import dev.lorvivik.simulatedcoasters.track.graph.CoasterPathEdge;
import dev.lorvivik.simulatedcoasters.track.graph.CoasterPathGraph;
import dev.lorvivik.simulatedcoasters.track.graph.CoasterPathGraphDebugRenderer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.jetbrains.annotations.Nullable;

/**
 * The client's coaster path graph of a level, built from the curves of the anchors seen in it. Never returns null: a
 * level without track has the empty graph.
 */
@OnlyIn(Dist.CLIENT)
public final class CoasterPathGraphManagerClient {
    /** Anchors seen in the bound level; one that is gone is dropped at the next rebuild. */
    private static final Set<BlockPos> ANCHORS = new LinkedHashSet<>();
    @Nullable
    private static Level boundLevel;
    private static CoasterPathGraph graph = CoasterPathGraph.EMPTY;

    private CoasterPathGraphManagerClient() {
    }

    /** Rebuilds the graph once per client tick, so edited and pending-removal curves show, then runs the F3 trace. */
    public static void clientTick() {
        Minecraft mc = Minecraft.getInstance();
        if (!(mc.level instanceof ClientLevel level)) {
            clear();
            return;
        }
        rebuild(level);
        if (KineticDebugger.isF3DebugModeActive()) {
            BlockPos aimed = mc.hitResult instanceof BlockHitResult hit && hit.getType() == HitResult.Type.BLOCK
                    ? hit.getBlockPos() : null;
            CoasterPathGraphDebugRenderer.traceFrom(level, graph, aimed);
        }
    }

    /** Takes anchors whose legs were loaded or changed into the graph at once. */
    public static void anchorsChanged(Level level, Collection<BlockPos> anchors) {
        bind(level);
        ANCHORS.addAll(anchors);
        rebuild(level);
    }

    public static CoasterPathGraph get(ClientLevel level) {
        return level == boundLevel ? graph : CoasterPathGraph.EMPTY;
    }

    /** Forgets the anchors and graph of the level, when it unloads. */
    public static void clear() {
        ANCHORS.clear();
        boundLevel = null;
        graph = CoasterPathGraph.EMPTY;
    }

    private static void bind(Level level) {
        if (level != boundLevel) {
            clear();
            boundLevel = level;
        }
    }

    private static void rebuild(Level level) {
        bind(level);
        List<CoasterPathEdge> edges = new ArrayList<>();
        for (Iterator<BlockPos> it = ANCHORS.iterator(); it.hasNext(); ) {
            BlockPos pos = it.next();
            if (!(level.getBlockEntity(pos) instanceof CoasterAnchorpointBlockEntity be)) {
                it.remove();
                continue;
            }
            // Each leg is stored at both of its ends; only the primary copy makes an edge, so a curve is one edge.
            be.getAnchorPeerCurvesView().forEach((peer, curve) -> {
                if (curve.isPrimary() && !AnchorPeerCurvePendingRemoval.isPending(curve)) {
                    edges.add(new CoasterPathEdge(pos, peer, curve));
                }
            });
        }
        graph = new CoasterPathGraph(List.copyOf(edges));
    }
}
