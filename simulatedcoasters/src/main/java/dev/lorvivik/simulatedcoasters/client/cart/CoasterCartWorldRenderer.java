/*
 * For each sub-level that has both a bearing cell and an entry in the frame cache, draws the
 * cart's bottom slice, glue strands and wheel axles in that order, relative to the camera. The
 * frame cache must already hold this frame's entries, so sub-levels it has not recorded are
 * skipped.
 */
package dev.lorvivik.simulatedcoasters.client.cart;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.lorvivik.simulatedcoasters.track.cart.CoasterCartTrackSnap;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.ModelBlockRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Draws every cart's extras (bottom slice, glue strands, wheel axles) for the frame; the caller flushes the buffers.
 */
@OnlyIn(Dist.CLIENT)
public final class CoasterCartWorldRenderer {

    private CoasterCartWorldRenderer() {
    }

    /** A cart is its one bearing cell. */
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
        // Real time since the last frame in ticks, turned into seconds at 20 ticks a second; half
        // a tick gives 0.025 s. Only the wheel state uses it.
        float dtSec = deltaTracker.getRealtimeDeltaTicks() / 20.0F;
        ModelBlockRenderer modelRenderer = mc.getBlockRenderer().getModelRenderer();
        // A fixed seed keeps the models' render types the same every frame.
        RandomSource renderRand = RandomSource.create(42L);
        for (SubLevel sub : SubLevelContainer.getContainer(mc.level).getAllSubLevels()) {
            CoasterCartClientFrameCache.RenderFrame frame = CoasterCartClientFrameCache.frame(sub.getUniqueId());
            BlockPos bearing = CoasterCartTrackSnap.representativeBearingPlotPos(sub);
            if (frame == null || bearing == null) {
                continue;
            }
            // A mutable copy of the bearing's plot position, handed to each renderer as the cell.
            var cell = new BlockPos.MutableBlockPos().set(bearing.getX(), bearing.getY(), bearing.getZ());
            // The block state at the bearing position is what the slice and axle renderers are
            // given to draw with.
            BlockState tint = mc.level.getBlockState(cell);
            CoasterCartBottomSliceRenderer.renderCell(poseStack, modelRenderer, bufferSource, tint, 1.0F, 1.0F, 1.0F,
                    renderRand, mc.level, frame, cam.x, cam.y, cam.z, cell);
            CoasterCartGlueRenderer.renderCell(poseStack, bufferSource, mc.level, frame, cam.x, cam.y, cam.z, cell);
            // The wheel state is prepared per cart from the frame time and camera position before
            // its axles are drawn.
            CoasterCartWheelAxisRenderer.renderCell(poseStack, modelRenderer, bufferSource, tint, 1.0F, 1.0F, 1.0F,
                    renderRand, mc.level, sub, CoasterCartWheelAxisRenderer.prepareSubWheelState(
                            sub, frame, dtSec, (float) cam.x, (float) cam.y, (float) cam.z), cell);
        }
    }
}
