/*
 * Renders, while an anchor is in handle-edit mode, every coaster curve stored on anchorpoints in a
 * block cube around the player's eye, plus a line and a camera-facing square for each handle of
 * the edited anchor. Curves go through the see-through line type and handle squares through the
 * billboard type, both with camera-relative vertices. Handle tips, the hovered and dragged handle
 * and preview validity are read from BezierHandleDragManager state each frame.
 */
package dev.lorvivik.simulatedcoasters.client.track;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.simibubi.create.content.trains.track.BezierConnection;

import dev.lorvivik.simulatedcoasters.track.CoasterBezierHandleEdit;
import dev.lorvivik.simulatedcoasters.track.CoasterBezierRailFrames;
import dev.lorvivik.simulatedcoasters.track.anchor.CoasterAnchorpointBlockEntity;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Draws the coaster curves and their handles within wrench range, with the see-through types of
 * {@link BezierHandleOverlayRenderTypes}.
 */
@OnlyIn(Dist.CLIENT)
public final class BezierHandleOverlay {
    private static final int CURVE_COLOR = 0xC0FFFFFF;
    static final int HANDLE_COLOR = 0xFF5FA8FF;
    static final int HOVERED_HANDLE_COLOR = 0xFFFFFFFF;
    /**
     * Half the side of a handle square in blocks, so each square is 0.24 blocks across.
     */
    private static final float HANDLE_HALF_SIZE = 0.12f;

    private BezierHandleOverlay() {
    }

    /**
     * While an anchor is edited: the curves of the anchors within reach, and a handle at both ends of
     * the edited anchor's curves; the hovered one lit, the dragged one where it is held.
     */
    public static void renderWrenchRangeCurves(Minecraft mc, PoseStack poseStack, MultiBufferSource.BufferSource buffers,
                                               Vec3 cameraPos, Matrix4f modelViewMatrix) {
        // No active anchor means edit mode is off, so nothing is drawn.
        BlockPos anchor = BezierHandleEditMode.getActiveAnchor();
        if (anchor == null || mc.player == null || mc.level == null) {
            return;
        }
        // Vertices are given relative to the camera, so only its rotation goes on the pose.
        poseStack.mulPose(modelViewMatrix.getNormalizedRotation(new Quaternionf()));
        PoseStack.Pose pose = poseStack.last();
        VertexConsumer lines = buffers.getBuffer(BezierHandleOverlayRenderTypes.SEE_THROUGH_LINES);
        // Reach rounded up, e.g. 4.5 becomes 5, giving an 11 by 11 by 11 cube of 1331 positions;
        // the cube's corners reach past the actual range.
        int range = Mth.ceil(mc.player.getAttributeValue(Attributes.BLOCK_INTERACTION_RANGE));
        BlockPos eye = BlockPos.containing(mc.player.getEyePosition());
        // Edge keys of curves already drawn; Set.add returns false for a key seen before, which
        // the filter below uses to drop the second copy.
        Set<String> drawn = new HashSet<>();
        for (int x = -range; x <= range; x++) {
            for (int y = -range; y <= range; y++) {
                for (int z = -range; z <= range; z++) {
                    if (mc.level.getBlockEntity(eye.offset(x, y, z)) instanceof CoasterAnchorpointBlockEntity be) {
                        // Each curve is stored at both of its anchors; the first copy met draws it.
                        be.getAnchorPeerCurvesView().values().stream()
                            .filter(bc -> drawn.add(CoasterBezierHandleEdit.edgeKey(bc)))
                            .forEach(bc -> drawCurve(lines, pose, cameraPos, bc));
                    }
                }
            }
        }
        VertexConsumer quads = buffers.getBuffer(BezierHandleOverlayRenderTypes.TANGENT_HANDLE_BILLBOARDS);
        // The view's x and y axes in the world, to turn each handle quad toward the camera.
        Matrix3f viewToWorld = new Matrix3f(modelViewMatrix).transpose();
        // Transposing the rotation inverts it, so view-space axes scaled to the half size become
        // world-space offsets.
        Vector3f right = viewToWorld.transform(new Vector3f(HANDLE_HALF_SIZE, 0, 0));
        Vector3f up = viewToWorld.transform(new Vector3f(0, HANDLE_HALF_SIZE, 0));
        // Each handle comes with its curve as seen from that end; the handle line runs from that
        // curve's first start to the tip.
        BezierHandleDragManager.handles(mc.level, anchor).forEach((handle, fromEnd) -> {
            boolean dragged = handle.equals(BezierHandleDragManager.dragged);
            // A dragged handle follows the held virtual target rather than its stored tip.
            Vec3 tip = dragged
                ? BezierHandleDragManager.virtualTarget
                : BezierHandleDragManager.handleTip(fromEnd);
            // OR with 0xFF000000 sets the alpha byte, making the tint opaque; the drag colour
            // takes precedence over hover.
            int color = dragged
                ? 0xFF000000 | (BezierHandleDragManager.previewValid
                    ? BezierHandleDragManager.VALID_TINT
                    : BezierHandleDragManager.INVALID_TINT)
                : handle.equals(BezierHandleDragManager.hovered) ? HOVERED_HANDLE_COLOR : HANDLE_COLOR;
            line(lines, pose, cameraPos, fromEnd.starts.getFirst(), tip, color);
            // Handle centre relative to the camera, matching the curve vertices.
            Vec3 c = tip.subtract(cameraPos);
            // Corners go (-1,-1), (1,-1), (1,1), (-1,1) in right and up units, so the four
            // vertices run around the square in order, as a quad needs.
            for (int corner = 0; corner < 4; corner++) {
                float sx = corner == 1 || corner == 2 ? 1 : -1;
                float sy = corner >= 2 ? 1 : -1;
                quads.addVertex(pose.pose(), (float) c.x + sx * right.x + sy * up.x,
                    (float) c.y + sx * right.y + sy * up.y, (float) c.z + sx * right.z + sy * up.z).setColor(color);
            }
        });
    }

    /**
     * One line per segment between consecutive spine points 0 to segment count; a curve with zero
     * segments draws nothing.
     */
    private static void drawCurve(VertexConsumer lines, PoseStack.Pose pose, Vec3 cameraPos, BezierConnection bc) {
        for (int i = 1; i <= bc.getSegmentCount(); i++) {
            line(lines, pose, cameraPos, CoasterBezierRailFrames.spinePoint(bc, i - 1),
                CoasterBezierRailFrames.spinePoint(bc, i), CURVE_COLOR);
        }
    }

    private static void line(VertexConsumer lines, PoseStack.Pose pose, Vec3 cameraPos, Vec3 from, Vec3 to, int color) {
        // The lines render type reads the normal as the line direction when widening it on screen.
        Vec3 normal = to.subtract(from).normalize();
        // Positions are subtracted from the camera in double before the float cast, keeping
        // precision far from the world origin.
        for (Vec3 p : new Vec3[] {from, to}) {
            lines.addVertex(pose.pose(), (float) (p.x - cameraPos.x), (float) (p.y - cameraPos.y),
                    (float) (p.z - cameraPos.z))
                .setColor(color)
                .setNormal(pose, (float) normal.x, (float) normal.y, (float) normal.z);
        }
    }
}
