/*
 * Each frame draws a string from every live balloon sub-level's tie point to its host's anchor,
 * mapping both ends to world space with BalloonClientSpace. A balloon is skipped when its block
 * entity or host is missing, or when both ends are more than 64 blocks from the camera. Each
 * string is built relative to the camera as two ribbons crossed at right angles around its
 * direction; each ribbon is a strip of vertex pairs along 24 segments, with light blended between
 * the ends and a curved vertical profile.
 */
package dev.lorvivik.simulatedcoasters.client.balloon;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.plot.EmbeddedPlotLevelAccessor;
import dev.lorvivik.simulatedcoasters.balloon.BalloonBlockEntity;
import dev.lorvivik.simulatedcoasters.balloon.BalloonHostKey;
import dev.lorvivik.simulatedcoasters.balloon.BalloonPlacement;
import dev.lorvivik.simulatedcoasters.balloon.BalloonResolve;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.joml.Matrix4f;
import org.joml.Vector3d;

@OnlyIn(Dist.CLIENT)
public final class BalloonTetherRenderer {
    /**
     * Squared so it compares directly with distanceToSqr without a square root; the range is 64
     * blocks.
     */
    private static final double MAX_RENDER_DISTANCE_SQ = 64.0D * 64.0D;
    /**
     * Colour channels written as hex bytes and divided by 255 into the 0 to 1 range.
     */
    private static final float STRING_R = 0xED / 255.0F;
    private static final float STRING_G = 0xF2 / 255.0F;
    private static final float STRING_B = 0xF2 / 255.0F;
    /** Lowers the host end of the string slightly below the anchor point. */
    private static final double HOST_RENDER_INSET_BLOCKS = 1.0D / 16.0D;
    /** Full ribbon width in blocks. */
    private static final float STRING_WIDTH_BLOCKS = 0.032F;

    private BalloonTetherRenderer() {
    }

    public static void render(Minecraft mc, PoseStack poseStack, MultiBufferSource.BufferSource buffers, Camera camera, float partialTick) {
        Level level = mc.level;
        if (level == null) {
            return;
        }

        SubLevelContainer container = SubLevelContainer.getContainer(level);
        if (container == null) {
            return;
        }

        Vec3 cam = camera.getPosition();

        for (SubLevel balloonSub : container.getAllSubLevels()) {
            if (balloonSub.isRemoved() || !BalloonResolve.isBalloonSubLevel(balloonSub)) {
                continue;
            }

            EmbeddedPlotLevelAccessor embedded = balloonSub.getPlot().getEmbeddedLevelAccessor();
            if (!(embedded.getBlockEntity(BlockPos.ZERO) instanceof BalloonBlockEntity be)) {
                continue;
            }

            BlockPos hostPlotLocal = be.hostPos();
            SubLevel hostSub = BalloonClientSpace.resolveHostSubLevel(level, be);
            if (hostSub == null) {
                continue;
            }

            // The tie point comes from the fixed balloon block cell, not from the block entity's
            // own position.
            BlockPos balloonPlotLocal = BalloonHostKey.BALLOON_BLOCK_CELL;
            Vec3 tieWorld = BalloonClientSpace.plotPointRenderWorld(
                    balloonSub,
                    BalloonPlacement.stringTiePlot(balloonSub, balloonPlotLocal),
                    partialTick
            );
            Vector3d hostPlot = BalloonPlacement.hostAnchorPlot(hostSub, hostPlotLocal);
            // The inset is applied in plot space before the pose transform, so on a tilted host it
            // follows the host's own down axis.
            hostPlot.y -= HOST_RENDER_INSET_BLOCKS;
            Vec3 hostWorld = BalloonClientSpace.plotPointRenderWorld(
                    hostSub,
                    hostPlot,
                    partialTick
            );

            // Both ends must be out of range to skip, so a long string whose host is near but
            // whose balloon is far still draws.
            if (cam.distanceToSqr(tieWorld) > MAX_RENDER_DISTANCE_SQ
                    && cam.distanceToSqr(hostWorld) > MAX_RENDER_DISTANCE_SQ) {
                continue;
            }

            renderLeashSegment(poseStack, buffers, cam, tieWorld, hostWorld, level);
        }
    }

    /**
     * Draws a camera-relative string between two world-space ends as two crossed ribbons.
     */
    private static void renderLeashSegment(
            PoseStack poseStack,
            MultiBufferSource.BufferSource buffers,
            Vec3 camera,
            Vec3 startWorld,
            Vec3 endWorld,
            Level level
    ) {
        poseStack.pushPose();
        // Vertices are offsets from the start end, placed at start minus camera, which keeps the
        // float values small near the viewer.
        poseStack.translate(
                startWorld.x - camera.x,
                startWorld.y - camera.y,
                startWorld.z - camera.z
        );

        float dx = (float) (endWorld.x - startWorld.x);
        float dy = (float) (endWorld.y - startWorld.y);
        float dz = (float) (endWorld.z - startWorld.z);
        Matrix4f pose = poseStack.last().pose();
        // Half of STRING_WIDTH_BLOCKS; sets the length of each sideways offset vector.
        float halfWidth = 0.016F;
        float lenSq = dx * dx + dy * dy + dz * dz;
        // Coinciding ends give no direction, so nothing is drawn.
        if (lenSq < 1.0E-10F) {
            poseStack.popPose();
            return;
        }

        float invLen = Mth.invSqrt(lenSq);
        float dirX = dx * invLen;
        float dirY = dy * invLen;
        float dirZ = dz * invLen;
        float refX = 0.0F;
        float refY = 1.0F;
        float refZ = 0.0F;
        // A near-vertical string would make its cross product with the up axis almost zero, so the
        // x axis is used as the reference instead.
        if (Math.abs(dirY) > 0.95F) {
            refX = 1.0F;
            refY = 0.0F;
        }

        // side1 is dir cross ref, perpendicular to the string; for example dir (1,0,0) with ref
        // (0,1,0) gives (0,0,1).
        float side1X = dirY * refZ - dirZ * refY;
        float side1Y = dirZ * refX - dirX * refZ;
        float side1Z = dirX * refY - dirY * refX;
        float side1LenSq = side1X * side1X + side1Y * side1Y + side1Z * side1Z;
        if (side1LenSq < 1.0E-10F) {
            poseStack.popPose();
            return;
        }

        // Normalises side1 and scales it to length 0.016 in one factor.
        float ribbonScale = Mth.invSqrt(side1LenSq) * halfWidth;
        side1X *= ribbonScale;
        side1Y *= ribbonScale;
        side1Z *= ribbonScale;
        // side2 is dir cross side1; with dir of unit length and side1 perpendicular to it, side2
        // also has length 0.016 and lies at 90 degrees to side1, giving the crossed second ribbon.
        float side2X = dirY * side1Z - dirZ * side1Y;
        float side2Y = dirZ * side1X - dirX * side1Z;
        float side2Z = dirX * side1Y - dirY * side1X;

        // Light is sampled only at the two end blocks and blended along the string.
        BlockPos startLightPos = BlockPos.containing(startWorld);
        BlockPos endLightPos = BlockPos.containing(endWorld);
        int startBlockLight = level.getBrightness(LightLayer.BLOCK, startLightPos);
        int endBlockLight = level.getBrightness(LightLayer.BLOCK, endLightPos);
        int startSkyLight = level.getBrightness(LightLayer.SKY, startLightPos);
        int endSkyLight = level.getBrightness(LightLayer.SKY, endLightPos);
        renderLeashRibbon(buffers, pose, dx, dy, dz, startBlockLight, endBlockLight, startSkyLight, endSkyLight, side1X, side1Y, side1Z);
        renderLeashRibbon(buffers, pose, dx, dy, dz, startBlockLight, endBlockLight, startSkyLight, endSkyLight, side2X, side2Y, side2Z);
        poseStack.popPose();
    }

    private static void renderLeashRibbon(
            MultiBufferSource.BufferSource buffers,
            Matrix4f pose,
            float dx,
            float dy,
            float dz,
            int startBlockLight,
            int endBlockLight,
            int startSkyLight,
            int endSkyLight,
            float halfWidthX,
            float halfWidthY,
            float halfWidthZ
    ) {
        // Must match the segment count in addLeashVertexPair, which divides by it to get progress.
        final int segments = 24;
        final float startWidth = STRING_WIDTH_BLOCKS;
        final float endWidth = STRING_WIDTH_BLOCKS;

        VertexConsumer buffer = buffers.getBuffer(RenderType.leash());
        // The forward pass passes endWidth equal to the width and the reverse pass passes 0; in
        // addLeashVertexPair that puts the pair's vertical offsets at +w and 0 going out, then 0
        // and +w coming back.
        for (int i = 0; i <= segments; ++i) {
            addLeashVertexPair(buffer, pose, dx, dy, dz, startBlockLight, endBlockLight, startSkyLight, endSkyLight, startWidth, endWidth, halfWidthX, halfWidthY, halfWidthZ, i);
        }
        for (int i = segments; i >= 0; --i) {
            addLeashVertexPair(buffer, pose, dx, dy, dz, startBlockLight, endBlockLight, startSkyLight, endSkyLight, startWidth, 0.0F, halfWidthX, halfWidthY, halfWidthZ, i);
        }
        // Flushes the leash buffer right after each ribbon.
        buffers.endBatch(RenderType.leash());
    }

    private static void addLeashVertexPair(
            VertexConsumer buffer,
            Matrix4f pose,
            float dx,
            float dy,
            float dz,
            int startBlockLight,
            int endBlockLight,
            int startSkyLight,
            int endSkyLight,
            float startWidth,
            float endWidth,
            float halfWidthX,
            float halfWidthY,
            float halfWidthZ,
            int stepIndex
    ) {
        // Must equal the loop bound in renderLeashRibbon so progress runs from 0 to 1.
        final int segments = 24;
        float progress = (float) stepIndex / segments;
        // Light blends linearly and truncates; for example block light 15 to 0 at step 12 gives
        // (int) 7.5, which is 7.
        int blockLight = (int) Mth.lerp(progress, startBlockLight, endBlockLight);
        int skyLight = (int) Mth.lerp(progress, startSkyLight, endSkyLight);
        int packedLight = LightTexture.pack(blockLight, skyLight);

        float x = dx * progress;
        // Quadratic profile that is flat at the lower end: a rising string uses dy·p², a falling
        // one dy − dy·(1−p)²; for example dy = 4 at p = 0.5 gives 1, and dy = −4 gives −4 + 1 =
        // −3.
        float y = dy > 0.0F ? dy * progress * progress : dy - dy * (1.0F - progress) * (1.0F - progress);
        float z = dz * progress;

        // Only the x and z parts of the side vector are applied; y receives the vertical width
        // offsets instead.
        buffer.addVertex(pose, x - halfWidthX, y + endWidth, z - halfWidthZ)
                .setColor(STRING_R, STRING_G, STRING_B, 1.0F)
                .setLight(packedLight);
        buffer.addVertex(pose, x + halfWidthX, y + startWidth - endWidth, z + halfWidthZ)
                .setColor(STRING_R, STRING_G, STRING_B, 1.0F)
                .setLight(packedLight);
    }
}
