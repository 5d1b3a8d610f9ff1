package dev.lorvivik.simulatedcoasters.client.cart;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.lorvivik.simulatedcoasters.track.cart.CoasterCartTrainLinkSync;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Draws the couplings between linked carts, as chain strips between the facing sides of their cells; the caller
 * flushes the buffers.
 */
@OnlyIn(Dist.CLIENT)
public final class CoasterCartTrainCouplingRenderer {
    private static final ResourceLocation CHAIN_TEXTURE = ResourceLocation.withDefaultNamespace("textures/block/chain.png");
    private static final double HALF_WIDTH = 0.09375;

    private CoasterCartTrainCouplingRenderer() {
    }

    /** Reads the links the client was sent and the cart frames of this frame. */
    public static void render(
            Minecraft mc,
            PoseStack poseStack,
            MultiBufferSource.BufferSource bufferSource,
            Camera camera,
            DeltaTracker deltaTracker) {
        if (mc.level == null) {
            return;
        }
        Vec3 cam = camera.getPosition();
        for (Map.Entry<UUID, List<CoasterCartTrainLinkSync.LinkEntry>> links
                : CoasterCartTrainLinkClientState.snapshot(mc.level.dimension()).entrySet()) {
            CoasterCartClientFrameCache.RenderFrame a = CoasterCartClientFrameCache.frame(links.getKey());
            for (CoasterCartTrainLinkSync.LinkEntry link : links.getValue()) {
                CoasterCartClientFrameCache.RenderFrame b = CoasterCartClientFrameCache.frame(link.partnerId());
                // A link is kept at both carts; it is drawn once, from the cart with the smaller id.
                if (a == null || b == null || links.getKey().compareTo(link.partnerId()) > 0) {
                    continue;
                }
                Vec3 span = b.sampleVisual().subtract(a.sampleVisual());
                if (span.lengthSqr() <= 1.0) {
                    continue;
                }
                Vec3 dir = span.normalize();
                Vec3 from = a.sampleVisual().add(dir.scale(0.5)).subtract(cam);
                Vec3 to = b.sampleVisual().subtract(dir.scale(0.5)).subtract(cam);
                Vec3 side = dir.cross(new Vec3(0, 1, 0));
                side = (side.lengthSqr() < 1.0e-6 ? dir.cross(new Vec3(1, 0, 0)) : side).normalize();
                Vec3 up = side.cross(dir);
                int light = LevelRenderer.getLightColor(mc.level, BlockPos.containing(a.sampleVisual().add(span.scale(0.5))));
                VertexConsumer buffer = bufferSource.getBuffer(RenderType.entityCutoutNoCull(CHAIN_TEXTURE));
                strip(buffer, poseStack.last(), from, to, side.scale(HALF_WIDTH), up, light);
                strip(buffer, poseStack.last(), from, to, up.scale(HALF_WIDTH), side, light);
            }
        }
    }

    /** One quad from {@code from} to {@code to}, {@code half} to either side, facing along {@code normal}. */
    private static void strip(VertexConsumer buffer, PoseStack.Pose pose, Vec3 from, Vec3 to, Vec3 half, Vec3 normal,
                              int light) {
        Vec3[] corners = {from.subtract(half), from.add(half), to.add(half), to.subtract(half)};
        for (int i = 0; i < 4; i++) {
            buffer.addVertex(pose.pose(), (float) corners[i].x, (float) corners[i].y, (float) corners[i].z)
                    .setColor(0xFFFFFFFF)
                    .setUv(i < 2 ? 0 : 1, i == 1 || i == 2 ? 1 : 0)
                    .setOverlay(OverlayTexture.NO_OVERLAY)
                    .setLight(light)
                    .setNormal(pose, (float) normal.x, (float) normal.y, (float) normal.z);
        }
    }
}
