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
    /** The track hit each engaged cart keeps to, as of this tick; a disengaged cart has none. */
    private static final Map<UUID, CoasterPathTrackFrame.GraphHit> TRACK_AFFINITY = new HashMap<>();
    private static final Map<UUID, RenderFrame> FRAMES = new HashMap<>();
    /** The carts seen last tick, so that the state of one that is gone is dropped. */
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

    /** Decides for each cart whether it is on the track this tick, with the engagement's hysteresis and cooldown. */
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
            boolean staffGrabbing = CoasterCartStaffStretchRenderGate.update(level, sub);
            // The server's snap state leads: a cart it has taken off the track is not drawn on it.
            CoasterPathTrackFrame.GraphHit hit = null;
            if (!CoasterCartClientEngagement.isSnapEngagedBlock(level, bearing)) {
                CoasterCartClientEngagement.forceDisengaged(id);
            } else {
                hit = graph.edges().isEmpty() ? null : CoasterPathTrackFrame.nearestGraphHit(level, graph,
                        sub.logicalPose().transformPosition(Vec3.atCenterOf(bearing)),
                        CoasterCartClientEngagement.engagementSearchDistSq(id, staffGrabbing));
                hit = CoasterCartRailSnapEligibility.filterHitForBearing(sub, level, hit);
                if (!CoasterCartClientEngagement.applyEngagementState(
                        level, graph, sub, id, hit, CoasterCartRailSoundCache.openPathEndRefs())) {
                    hit = null;
                }
            }
            if (hit == null) {
                TRACK_AFFINITY.remove(id);
            } else {
                TRACK_AFFINITY.put(id, hit);
            }
        }
        KNOWN_CARTS.removeAll(seen);
        KNOWN_CARTS.forEach(CoasterCartClientEngagement::clearSubState);
        KNOWN_CARTS.clear();
        KNOWN_CARTS.addAll(seen);
    }

    /**
     * Builds each cart's frame for this partial tick: an engaged cart that no staff drags is locked to the track
     * where its interpolated bearing is, else its extras follow its body.
     */
    public static void beginRenderFrame(ClientLevel level, float partialTick) {
        FRAMES.clear();
        CoasterPathGraph graph = CoasterPathGraphManagerClient.get(level);
        for (SubLevel sub : SubLevelContainer.getContainer(level).getAllSubLevels()) {
            BlockPos bearing = CoasterCartTrackSnap.representativeBearingPlotPos(sub);
            if (bearing == null) {
                continue;
            }
            UUID id = sub.getUniqueId();
            Pose3d visual = sub.lastPose().lerp(sub.logicalPose(), partialTick, new Pose3d());
            Vec3 sample = visual.transformPosition(Vec3.atCenterOf(bearing));
            CoasterPathTrackFrame.GraphHit hit = CoasterCartStaffStretchRenderGate.isStretched(id) ? null
                    : TRACK_AFFINITY.get(id);
            if (hit != null) {
                CoasterPathTrackFrame.GraphHit visualHit = CoasterCartClientEngagement.nearestHitWhenSnapEngaged(sub,
                        level, graph, sub.logicalPose().transformPosition(Vec3.atCenterOf(bearing)), sample,
                        partialTick, true);
                hit = visualHit != null ? visualHit : hit;
            }
            CoasterPathTrackFrame.TrackBasis basis = hit == null ? null : CoasterCartTrackSnap.trackBasis(level, hit);
            boolean locked = basis != null;
            FRAMES.put(id, new RenderFrame(visual, new Quaternionf(visual.orientation()),
                    locked ? new Quaternionf(CoasterCartTrackSnap.orientation(basis)) : null,
                    locked ? CoasterCartBottomSliceRenderer.pathAnchorForBottomSlab(level, hit, partialTick) : null,
                    locked ? hit : null, basis, sample, locked, !locked));
        }
    }

    /** The cart's frame for this frame, or null for a cart not seen by beginRenderFrame. */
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
