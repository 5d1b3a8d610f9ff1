package dev.lorvivik.simulatedcoasters.client.cart;

import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.lorvivik.simulatedcoasters.track.graph.CoasterPathTrackFrame;

import java.util.UUID;

import net.minecraft.client.multiplayer.ClientLevel;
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

    public static void beginClientTick(ClientLevel level) {
    }

    public static void beginRenderFrame(ClientLevel level, float partialTick) {
    }

    static void clearSubLevelTrackAffinity(UUID subId) {
    }

    /** The body's travel direction in world space: its local front, -Z, where the front axles sit. */
    static Vec3 bodyTravelForwardWorld(Quaternionf qBody) {
        Vector3f forward = qBody.transform(new Vector3f(0.0F, 0.0F, -1.0F));
        return new Vec3(forward.x, forward.y, forward.z);
    }
}
