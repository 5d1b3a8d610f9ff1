/*
 * Each frame, walks the client chain-lift index of anchor to lift peers, looks up each peer's
 * curve on the loaded anchor, and draws the cached ribbon of primary curves with the chain
 * texture, relative to the camera. drawQuads also serves the anchorpoint shaft renderer.
 */
package dev.lorvivik.simulatedcoasters.client.track;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.simibubi.create.content.trains.track.BezierConnection;

import dev.lorvivik.simulatedcoasters.track.anchor.ChainLiftClientIndex;
import dev.lorvivik.simulatedcoasters.track.anchor.CoasterAnchorpointBlockEntity;

import java.util.Map;
import java.util.Set;

import net.minecraft.client.Camera;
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
 * Draws the chain ribbons along chain-lift curve spans. The caller flushes the buffers.
 */
@OnlyIn(Dist.CLIENT)
public final class ChainLiftSpanRenderer {
    /**
     * Vanilla chain texture, cutout without culling so the ribbon shows from below too.
     */
    static final RenderType CHAIN =
        RenderType.entityCutoutNoCull(ResourceLocation.withDefaultNamespace("textures/block/chain.png"));

    private ChainLiftSpanRenderer() {
    }

    public static void render(Minecraft mc, PoseStack poseStack, MultiBufferSource.BufferSource buffers, Camera camera,
                              float partialTick) {
        if (mc.level == null) {
            return;
        }
        for (Map.Entry<BlockPos, Set<BlockPos>> e : ChainLiftClientIndex.liftPeersByAnchor().entrySet()) {
            // Anchors not present as anchorpoint block entities on this client are skipped.
            if (!(mc.level.getBlockEntity(e.getKey()) instanceof CoasterAnchorpointBlockEntity anchor)) {
                continue;
            }
            for (BlockPos peer : e.getValue()) {
                BezierConnection bc = anchor.getAnchorPeerCurvesView().get(peer);
                // Each span once, from the anchor holding its primary curve.
                if (bc != null && bc.isPrimary()) {
                    // Light is sampled once at the anchor block and used for the whole span.
                    drawQuads(buffers.getBuffer(CHAIN), poseStack.last(), ChainLiftRibbonMeshCache.ribbon(bc),
                        camera.getPosition(), LevelRenderer.getLightColor(mc.level, e.getKey()));
                }
            }
        }
    }

    /** Quads of four corners and a normal, each with the whole texture. */
    static void drawQuads(VertexConsumer vc, PoseStack.Pose pose, Vec3[][] quads, Vec3 origin, int light) {
        for (Vec3[] quad : quads) {
            for (int c = 0; c < 4; c++) {
                // Origin is subtracted per corner: the camera position for spans, zero for
                // block-local models.
                Vec3 p = quad[c].subtract(origin);
                // Colour -1 sets every channel to full; UV (c+1)/2%2 and c/2 give (0,0), (1,0),
                // (1,1), (0,1) for corners 0 to 3.
                vc.addVertex(pose.pose(), (float) p.x, (float) p.y, (float) p.z)
                    .setColor(-1)
                    .setUv((c + 1) / 2 % 2, c / 2)
                    .setOverlay(OverlayTexture.NO_OVERLAY)
                    .setLight(light)
                    .setNormal(pose, (float) quad[4].x, (float) quad[4].y, (float) quad[4].z);
            }
        }
    }
}
