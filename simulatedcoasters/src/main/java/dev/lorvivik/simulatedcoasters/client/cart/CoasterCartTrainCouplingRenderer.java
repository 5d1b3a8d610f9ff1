/*
 * Draws one flat dark ribbon per train link between the two carts' render positions from the frame
 * cache, relative to the camera. Links come from the client's snapshot for the current dimension,
 * so the frame cache must hold this frame's entries first, or those links are skipped.
 */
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
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Draws the couplings between linked carts, a ribbon between their cells; the caller flushes the buffers.
 */
@OnlyIn(Dist.CLIENT)
public final class CoasterCartTrainCouplingRenderer {
    /**
     * A sixteenth of a block, so the ribbon is an eighth of a block wide.
     */
    private static final double HALF_WIDTH = 0.0625;

    private CoasterCartTrainCouplingRenderer() {
    }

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
                // A link is kept at both carts; it is drawn from the smaller id.
                Vec3 span = a == null || b == null ? Vec3.ZERO : b.sampleVisual().subtract(a.sampleVisual());
                // Also skips carts whose centres are at most one block apart, and any link missing
                // a frame, whose span is zero.
                if (span.lengthSqr() <= 1.0 || links.getKey().compareTo(link.partnerId()) > 0) {
                    continue;
                }
                Vec3 dir = span.normalize();
                // The width runs horizontally across the span; for a vertical span the cross
                // product vanishes and the x axis is used.
                Vec3 side = dir.cross(new Vec3(0, 1, 0));
                Vec3 half = side.lengthSqr() < 1.0e-6 ? new Vec3(HALF_WIDTH, 0, 0) : side.normalize().scale(HALF_WIDTH);
                // Each end is pulled in half a block toward the other cart, so centres 3 blocks
                // apart give a 2-block ribbon.
                Vec3 from = a.sampleVisual().add(dir.scale(0.5)).subtract(cam);
                Vec3 to = b.sampleVisual().subtract(dir.scale(0.5)).subtract(cam);
                int light = LevelRenderer.getLightColor(mc.level, BlockPos.containing(a.sampleVisual()));
                VertexConsumer buffer = bufferSource.getBuffer(RenderType.leash());
                // Four vertices per link, both sides of the near end then of the far end, opaque
                // dark grey, lit at the first cart's position.
                for (Vec3 p : new Vec3[] {from.subtract(half), from.add(half), to.subtract(half), to.add(half)}) {
                    buffer.addVertex(poseStack.last().pose(), (float) p.x, (float) p.y, (float) p.z).setColor(0xFF3A3A3A)
                            .setLight(light);
                }
            }
        }
    }
}
