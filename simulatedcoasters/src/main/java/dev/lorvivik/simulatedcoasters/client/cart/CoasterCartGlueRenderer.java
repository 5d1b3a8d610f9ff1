/*
 * Draws glue strands for one cart cell as textured crossed quads running from a seam bottom point
 * to a seam top point. renderCell finds both points in world space and builds right and up axes
 * perpendicular to the stretch between them. renderGlueStrands then places two offset strands in
 * that frame, and renderGlueCross emits two crossed quads per strand through emitQuad and vert.
 * Vertices are written in absolute world coordinates under a pose translated by the negative
 * camera position. The deprecated render method only forwards to CoasterCartWorldRenderer.
 */
package dev.lorvivik.simulatedcoasters.client.cart;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.lorvivik.simulatedcoasters.track.graph.CoasterPathTrackFrame;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Draws glue strands for cart cells in world space.
 *
 * <p>{@link #acquireStrandBuffer} uses {@link RenderType#entityCutoutNoCull} with the strand texture, and
 * {@link #renderCell} draws the strands of one cell under a {@code translate(-cam)} matrix.</p>
 */
@OnlyIn(Dist.CLIENT)
public final class CoasterCartGlueRenderer {
    private static final ResourceLocation STRAND_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("simulatedcoasters", "textures/block/merging_glue/strand.png");
    /**
     * Height of the seam's top point inside the cell. The body-based fallback for the bottom point
     * uses it as well.
     */
    private static final double SEAM_Y = 0.75;

    private CoasterCartGlueRenderer() {}

    /**
     * This render type turns off back-face culling, so each single quad is visible from both
     * sides.
     */
    static VertexConsumer acquireStrandBuffer(final MultiBufferSource.BufferSource buffers) {
        return buffers.getBuffer(RenderType.entityCutoutNoCull(STRAND_TEXTURE));
    }

    /**
     * Emits glue strands for one cell. Geometry goes from cart plot to world via {@code frame.visualPose()} and is
     * drawn translated by {@code -cam}.
     */
    static void renderCell(
            final PoseStack poseStack,
            final MultiBufferSource.BufferSource buffers,
            final Level level,
            final CoasterCartClientFrameCache.RenderFrame frame,
            final double camX,
            final double camY,
            final double camZ,
            final BlockPos.MutableBlockPos mut) {
        final VertexConsumer buffer = acquireStrandBuffer(buffers);
        final Pose3d visualPose = frame.visualPose();
        final Quaternionf qBody = frame.qBody();
        final Quaternionf qPath = frame.qPath();
        final Vec3 pathAnchorBottom = frame.pathAnchorBottom();
        final CoasterPathTrackFrame.GraphHit hit = frame.trackHit();

        // The top point is the cell center raised to the seam height in plot space, then moved to
        // world by the visual pose. For example, cell (2, 0, 3) maps plot point (2.5, 0.75, 3.5).
        final Vec3 seamTopWorld =
                visualPose.transformPosition(new Vec3(mut.getX() + 0.5, mut.getY() + SEAM_Y, mut.getZ() + 0.5));
        Vec3 seamBottomWorld;
        // The bottom is tied to the track path only when the frame has a track hit, a path
        // orientation and an anchor; otherwise it comes from the cart body.
        if (hit != null && qPath != null && pathAnchorBottom != null) {
            // Seam bottom sits a quarter block above the path anchor along the path's up axis.
            final Vector3f off = new Vector3f(0f, 0.25f, 0f);
            qPath.transform(off);
            seamBottomWorld = pathAnchorBottom.add(off.x, off.y, off.z);
        } else {
            // Fallback: the cell's lower corner in world space plus the offset (0.5, SEAM_Y, 0.5)
            // rotated by the body orientation.
            final Vec3 cornerPlot = Vec3.atLowerCornerOf(mut);
            final Vec3 cornerWorld = visualPose.transformPosition(cornerPlot);
            final Vector3f local = new Vector3f(0.5f, (float) SEAM_Y, 0.5f);
            qBody.transform(local);
            seamBottomWorld = cornerWorld.add(local.x, local.y, local.z);
        }
        final Vec3 stretch = seamTopWorld.subtract(seamBottomWorld);
        final double lenSq = stretch.lengthSqr();
        // Stops when the endpoints lie within 1e-4 blocks of each other, since such a short
        // stretch cannot be normalized into a direction.
        if (lenSq < 1.0e-8) {
            return;
        }
        final Vec3 stretchDir = stretch.scale(1.0 / Math.sqrt(lenSq));
        final CoasterPathTrackFrame.TrackBasis basis = frame.trackBasis();
        final Vec3 rightW;
        final Vec3 upW;
        if (basis != null) {
            // Track basis' right axis, made perpendicular to the stretch direction.
            Vec3 r = basis.right();
            // Removes the part of right that lies along the stretch. With right (1, 0, 0) and
            // stretch (0.6, 0.8, 0), the dot product is 0.6. That leaves (0.64, -0.48, 0), which
            // is perpendicular to the stretch.
            r = r.subtract(stretchDir.scale(r.dot(stretchDir)));
            // If right runs parallel to the stretch, nothing is left, so forward crossed with the
            // stretch gives a usable axis instead.
            if (r.lengthSqr() < 1.0e-8) {
                r = basis.forward().cross(stretchDir);
            }
            rightW = r.normalize();
            // Crossing the stretch with right gives an up axis perpendicular to both, completing
            // the frame.
            upW = stretchDir.cross(rightW).normalize();
        } else {
            // Without a track basis the body's local X axis is used. If it is parallel to the
            // stretch, the body's local Z axis is projected the same way.
            final Vector3f rx = new Vector3f(1f, 0f, 0f);
            qBody.transform(rx);
            Vec3 right = new Vec3(rx.x, rx.y, rx.z);
            right = right.subtract(stretchDir.scale(right.dot(stretchDir)));
            if (right.lengthSqr() < 1.0e-8) {
                final Vector3f uz = new Vector3f(0f, 0f, 1f);
                qBody.transform(uz);
                right = new Vec3(uz.x, uz.y, uz.z);
                right = right.subtract(stretchDir.scale(right.dot(stretchDir)));
            }
            rightW = right.normalize();
            upW = stretchDir.cross(rightW).normalize();
        }
        final Vec3 seamMid = seamBottomWorld.lerp(seamTopWorld, 0.5);
        // Light is sampled once, at the block holding the seam midpoint, and applied to every
        // strand vertex.
        final int light = LevelRenderer.getLightColor(level, BlockPos.containing(seamMid));
        poseStack.pushPose();
        // The strand vertices are in absolute world coordinates, so shifting by the negative
        // camera position makes them camera-relative.
        poseStack.translate(-camX, -camY, -camZ);
        final PoseStack.Pose poseLast = poseStack.last();
        final Matrix4f mat = poseLast.pose();
        // The same right and up axes go to both ends, so each strand keeps one cross-section
        // orientation along its length.
        renderGlueStrands(
                mat,
                poseLast,
                buffer,
                seamBottomWorld,
                rightW,
                upW,
                seamTopWorld,
                rightW,
                upW,
                light);
        poseStack.popPose();
    }

    /** Delegates to {@link CoasterCartWorldRenderer#render}. */
    @Deprecated
    public static void render(
            final Minecraft mc, final PoseStack poseStack, final MultiBufferSource.BufferSource buffers,
            final Camera camera, final DeltaTracker deltaTracker) {
        CoasterCartWorldRenderer.render(mc, poseStack, buffers, camera, deltaTracker);
    }

    /** Two strands per cell, each offset within the plane spanned by the right and up axes. */
    private static void renderGlueStrands(
            final Matrix4f pose,
            final PoseStack.Pose poseEntry,
            final VertexConsumer buffer,
            final Vec3 posA,
            final Vec3 rightA,
            final Vec3 upA,
            final Vec3 posB,
            final Vec3 rightB,
            final Vec3 upB,
            final int light) {
        // Each row holds a strand's x and y at the A end, then its x and y at the B end, in 0 to 1
        // cell units across right and up.
        final double[][] strandPositions = {
                {0.25, 0.25, 0.45, 0.30},
                {0.60, 0.60, 0.65, 0.70}
        };

        for (int i = 0; i < 2; i++) {
            // Recenters each value on 0.5 and scales it by 0.75. A value of 0.25 becomes -0.1875,
            // and 0.70 becomes 0.15.
            final double ax = (strandPositions[i][0] - 0.5) * 0.75;
            final double ay = (strandPositions[i][1] - 0.5) * 0.75;
            final double bx = (strandPositions[i][2] - 0.5) * 0.75;
            final double by = (strandPositions[i][3] - 0.5) * 0.75;

            final Vec3 strandA = posA.add(rightA.scale(ax)).add(upA.scale(ay));
            final Vec3 strandB = posB.add(rightB.scale(bx)).add(upB.scale(by));

            renderGlueCross(pose, poseEntry, buffer, strandA, upA, rightA, strandB, upB, rightB, light);
        }
    }

    /**
     * Emits two quads per strand, one spread along the up axis and one along the right axis,
     * crossing on the line from A to B. Each is as wide as its axis vector, so unit axes give a
     * width of one block.
     */
    private static void renderGlueCross(
            final Matrix4f mat,
            final PoseStack.Pose poseEntry,
            final VertexConsumer buffer,
            final Vec3 posA,
            final Vec3 upA,
            final Vec3 rightA,
            final Vec3 posB,
            final Vec3 upB,
            final Vec3 rightB,
            final int light) {
        // In vertex order the UVs are (0,0), (0,1), (1,1), (1,0). So u runs along the strand from
        // A to B and v runs across its width.
        final float u0 = 0.0f, u1 = 0.0f, u2 = 1.0f, u3 = 1.0f;
        final float v0 = 0.0f, v1 = 1.0f, v2 = 1.0f, v3 = 0.0f;

        final Vec3 ua = scaled(upA, 0.5);
        final Vec3 ub = scaled(upB, 0.5);
        emitQuad(
                mat, poseEntry, buffer,
                posA.subtract(ua), posA.add(ua),
                posB.add(ub), posB.subtract(ub),
                u0, v0, u1, v1, u2, v2, u3, v3,
                light);

        final Vec3 ra = scaled(rightA, 0.5);
        final Vec3 rb = scaled(rightB, 0.5);
        emitQuad(
                mat, poseEntry, buffer,
                posA.subtract(ra), posA.add(ra),
                posB.add(rb), posB.subtract(rb),
                u0, v0, u1, v1, u2, v2, u3, v3,
                light);
    }

    private static Vec3 scaled(final Vec3 v, final double s) {
        return new Vec3(v.x * s, v.y * s, v.z * s);
    }

    private static void emitQuad(
            final Matrix4f mat,
            final PoseStack.Pose poseEntry,
            final VertexConsumer buffer,
            final Vec3 p0,
            final Vec3 p1,
            final Vec3 p2,
            final Vec3 p3,
            final float u0,
            final float v0,
            final float u1,
            final float v1,
            final float u2,
            final float v2,
            final float u3,
            final float v3,
            final int light) {
        final Vec3 e1 = p1.subtract(p0);
        final Vec3 e2 = p3.subtract(p0);
        // The normal comes from the edges p0 to p1 and p0 to p3. A degenerate quad whose normal
        // length is at most 1e-8 falls back to straight up.
        final Vec3 n = e1.cross(e2);
        final double nl = n.length();
        final float nx = nl > 1.0e-8 ? (float) (n.x / nl) : 0f;
        final float ny = nl > 1.0e-8 ? (float) (n.y / nl) : 1f;
        final float nz = nl > 1.0e-8 ? (float) (n.z / nl) : 0f;

        vert(mat, poseEntry, buffer, p0, u0, v0, light, nx, ny, nz);
        vert(mat, poseEntry, buffer, p1, u1, v1, light, nx, ny, nz);
        vert(mat, poseEntry, buffer, p2, u2, v2, light, nx, ny, nz);
        vert(mat, poseEntry, buffer, p3, u3, v3, light, nx, ny, nz);
    }

    private static void vert(
            final Matrix4f mat,
            final PoseStack.Pose poseEntry,
            final VertexConsumer buffer,
            final Vec3 p,
            final float u,
            final float v,
            final int light,
            final float nx,
            final float ny,
            final float nz) {
        // Opaque white with no overlay, so the texture and light alone set the final look.
        buffer.addVertex(mat, (float) p.x, (float) p.y, (float) p.z)
                .setColor(0xFFFFFFFF)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(poseEntry, nx, ny, nz);
    }
}
