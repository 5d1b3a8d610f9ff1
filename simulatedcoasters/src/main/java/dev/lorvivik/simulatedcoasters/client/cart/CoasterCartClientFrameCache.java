package dev.lorvivik.simulatedcoasters.client.cart;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.lorvivik.simulatedcoasters.client.sound.CoasterCartRailSoundCache;
import dev.lorvivik.simulatedcoasters.client.track.graph.CoasterPathGraphManagerClient;
import dev.lorvivik.simulatedcoasters.track.cart.CoasterCartRailSnapEligibility;
import dev.lorvivik.simulatedcoasters.track.cart.CoasterCartTrackSnap;
import dev.lorvivik.simulatedcoasters.track.graph.CoasterPathGraph;
import dev.lorvivik.simulatedcoasters.track.graph.CoasterPathTrackFrame;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Per-cart client render state, refreshed once per tick and once per frame, read by the cart renderers.
 */
@OnlyIn(Dist.CLIENT)
public final class CoasterCartClientFrameCache {
    /** This tick's hit of each engaged cart. */
    private static final Map<UUID, CoasterPathTrackFrame.GraphHit> TRACK_AFFINITY = new HashMap<>();
    private static final Map<UUID, RenderFrame> FRAMES = new HashMap<>();
    /** Last tick's carts, so a gone cart's state is dropped. */
    private static final Set<UUID> KNOWN_CARTS = new HashSet<>();

    private CoasterCartClientFrameCache() {
    }

    /**
     * One cart's state for the current frame. The path orientation and bottom anchor are set only while the cart
     * is locked to a track hit.
     */
    public record RenderFrame(
            Pose3d visualPose,
            Quaternionf qBody,
            @Nullable Quaternionf qPath,
            @Nullable Vec3 pathAnchorBottom,
            @Nullable CoasterPathTrackFrame.GraphHit trackHit,
            @Nullable CoasterPathTrackFrame.TrackBasis trackBasis,
            Vec3 sampleVisual,
            boolean trackLocked,
            boolean plotPoseAlignedExtras) {
    }

    /** Decides for each cart whether it is on the track this tick. */
    public static void beginClientTick(ClientLevel level) {
        CoasterPathGraph graph = CoasterPathGraphManagerClient.get(level);
        Set<UUID> seen = new HashSet<>();
        for (SubLevel sub : SubLevelContainer.getContainer(level).getAllSubLevels()) {
            BlockPos bearing = CoasterCartTrackSnap.representativeBearingPlotPos(sub);
            if (bearing == null) {
                continue;
            }
            UUID id = sub.getUniqueId();
            seen.add(id);
            double searchSq = CoasterCartClientEngagement.engagementSearchDistSq(
                    id, CoasterCartStaffStretchRenderGate.update(level, sub));
            CoasterPathTrackFrame.GraphHit hit = graph.edges().isEmpty() ? null : CoasterPathTrackFrame.nearestGraphHit(
                    level, graph, sub.logicalPose().transformPosition(Vec3.atCenterOf(bearing)), searchSq);
            hit = CoasterCartRailSnapEligibility.filterHitForBearing(sub, level, hit);
            TRACK_AFFINITY.remove(id);
            // A cart the server has taken off the track stays off.
            if (!CoasterCartClientEngagement.isSnapEngagedBlock(level, bearing)) {
                CoasterCartClientEngagement.forceDisengaged(id);
            } else if (CoasterCartClientEngagement.applyEngagementState(
                    level, graph, sub, id, hit, CoasterCartRailSoundCache.openPathEndRefs())) {
                TRACK_AFFINITY.put(id, hit);
            }
        }
        KNOWN_CARTS.removeAll(seen);
        KNOWN_CARTS.forEach(CoasterCartClientEngagement::clearSubState);
        KNOWN_CARTS.clear();
        KNOWN_CARTS.addAll(seen);
    }

    /** An engaged cart that no staff drags is drawn locked to the track. */
    public static void beginRenderFrame(ClientLevel level, float partialTick) {
        FRAMES.clear();
        for (SubLevel sub : SubLevelContainer.getContainer(level).getAllSubLevels()) {
            BlockPos bearing = CoasterCartTrackSnap.representativeBearingPlotPos(sub);
            if (bearing == null) {
                continue;
            }
            UUID id = sub.getUniqueId();
            Pose3d visual = sub.lastPose().lerp(sub.logicalPose(), partialTick, new Pose3d());
            CoasterPathTrackFrame.GraphHit hit = CoasterCartStaffStretchRenderGate.isStretched(id) ? null
                    : TRACK_AFFINITY.get(id);
            CoasterPathTrackFrame.TrackBasis basis = hit == null ? null : CoasterCartTrackSnap.trackBasis(level, hit);
            boolean locked = basis != null;
            FRAMES.put(id, new RenderFrame(visual, new Quaternionf(visual.orientation()),
                    locked ? new Quaternionf(CoasterCartTrackSnap.orientation(basis)) : null,
                    locked ? CoasterCartBottomSliceRenderer.pathAnchorForBottomSlab(level, hit, partialTick) : null,
                    locked ? hit : null, basis, visual.transformPosition(Vec3.atCenterOf(bearing)), locked, !locked));
        }
    }

    @Nullable
    static RenderFrame frame(UUID cartId) {
        return FRAMES.get(cartId);
    }

    static void clearSubLevelTrackAffinity(UUID subId) {
        TRACK_AFFINITY.remove(subId);
    }

    /** The body's travel direction in world space: its local front, -Z, where the front axles sit. */
    static Vec3 bodyTravelForwardWorld(Quaternionf qBody) {
        Vector3f forward = qBody.transform(new Vector3f(0.0F, 0.0F, -1.0F));
        return new Vec3(forward.x, forward.y, forward.z);
    }
}
