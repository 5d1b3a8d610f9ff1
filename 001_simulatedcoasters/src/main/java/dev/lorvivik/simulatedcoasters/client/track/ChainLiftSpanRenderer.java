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
    static final RenderType CHAIN =
        RenderType.entityCutoutNoCull(ResourceLocation.withDefaultNamespace("textures/block/chain.png"));

    private ChainLiftSpanRenderer() {
    }

    public static void render(Minecraft mc, PoseStack poseStack, MultiBufferSource.BufferSource buffers, Camera camera,
                              float partialTick) {
        if (mc.level == null) {
            return;
        }
        Vec3 cam = camera.getPosition();
        PoseStack.Pose pose = poseStack.last();
        for (Map.Entry<BlockPos, Set<BlockPos>> e : ChainLiftClientIndex.liftPeersByAnchor().entrySet()) {
            if (!(mc.level.getBlockEntity(e.getKey()) instanceof CoasterAnchorpointBlockEntity anchor)) {
                continue;
            }
            int light = LevelRenderer.getLightColor(mc.level, e.getKey());
            for (BlockPos peer : e.getValue()) {
                BezierConnection bc = anchor.getAnchorPeerCurvesView().get(peer);
                // Each span once, from the anchor holding its primary curve.
                if (bc == null || !bc.isPrimary()) {
                    continue;
                }
                Vec3[] ribbon = ChainLiftRibbonMeshCache.ribbon(bc);
                VertexConsumer vc = buffers.getBuffer(CHAIN);
                // The chain texture repeats every two segments, that is once a block.
                for (int i = 0; i + 5 < ribbon.length; i += 3) {
                    float v = i / 6f;
                    vertex(vc, pose, ribbon[i], cam, 0, v, light, ribbon[i + 2]);
                    vertex(vc, pose, ribbon[i + 1], cam, 1, v, light, ribbon[i + 2]);
                    vertex(vc, pose, ribbon[i + 4], cam, 1, v + 0.5f, light, ribbon[i + 5]);
                    vertex(vc, pose, ribbon[i + 3], cam, 0, v + 0.5f, light, ribbon[i + 5]);
                }
            }
        }
    }

    static void vertex(VertexConsumer vc, PoseStack.Pose pose, Vec3 p, Vec3 origin, float u, float v, int light,
                       Vec3 normal) {
        vc.addVertex(pose.pose(), (float) (p.x - origin.x), (float) (p.y - origin.y), (float) (p.z - origin.z))
            .setColor(-1)
            .setUv(u, v)
            .setOverlay(OverlayTexture.NO_OVERLAY)
            .setLight(light)
            .setNormal(pose, (float) normal.x, (float) normal.y, (float) normal.z);
    }
}
