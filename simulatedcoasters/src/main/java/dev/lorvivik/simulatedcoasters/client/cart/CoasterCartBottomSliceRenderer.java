/*
 * Draws a separately registered baked model for the coaster cart bottom, either standing at a
 * fixed block corner or following a cart's interpolated render frame. The model is registered
 * during model registration and looked up from the bake result into one static field. Both draw
 * methods return without drawing until that lookup has produced a model. renderCell places the
 * unit cell by the frame's path anchor and path rotation when both are present, otherwise by the
 * cart's visual pose and body rotation, and samples light at the cell centre carried into world
 * space. The path-anchor helpers and the deprecated render method only forward to other classes.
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
import net.minecraft.client.renderer.block.ModelBlockRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.joml.Quaternionf;

@OnlyIn(Dist.CLIENT)
public final class CoasterCartBottomSliceRenderer {

    /**
     * The same location is registered in registerStandaloneModel and used as the lookup key in
     * cacheBottomModel, so the baked model is found only if both use this constant.
     */
    public static final ModelResourceLocation STANDALONE_BOTTOM_MRL = ModelResourceLocation.standalone(
            ResourceLocation.fromNamespaceAndPath("simulatedcoasters", "block/coaster_cart_bottom")
    );

    /**
     * Static and shared by every draw call; it stays null until cacheBottomModel runs, and again
     * becomes null if a later bake result has no entry for the location.
     */
    private static BakedModel bottomModel;

    private CoasterCartBottomSliceRenderer() {}

    /** Pass {@link ModelResourceLocation} to {@link ModelEvent.RegisterAdditional#register}. */
    public static void registerStandaloneModel(ModelEvent.RegisterAdditional event) {
        event.register(STANDALONE_BOTTOM_MRL);
    }

    public static void cacheBottomModel(ModelEvent.ModifyBakingResult event) {
        // Each bake replaces the cached model, so a resource reload picks up the new one; a
        // missing entry stores null and switches drawing off.
        bottomModel = event.getModels().get(STANDALONE_BOTTOM_MRL);
    }

    /**
     * Lets callers in this package skip their per-cell setup when no model has been baked yet.
     */
    static boolean hasModel() {
        return bottomModel != null;
    }

    /** Unit cell in block space with the block model's corner at the local origin. */
    public static void renderStandingAt(
            PoseStack poseStack,
            MultiBufferSource buffers,
            BlockState tintState,
            float cr,
            float cg,
            float cb,
            Level level,
            BlockPos corner,
            double camX,
            double camY,
            double camZ
    ) {
        if (bottomModel == null) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        ModelBlockRenderer modelRenderer = mc.getBlockRenderer().getModelRenderer();
        // A fixed seed makes the render type list, and anything else the model picks at random,
        // come out the same every frame, so the cart bottom does not flicker between variants.
        RandomSource renderRand = RandomSource.create(42L);
        // Light is read at the corner block itself, unlike renderCell, which samples at a moved
        // cell centre.
        int light = LevelRenderer.getLightColor(level, corner);
        poseStack.pushPose();
        // Subtracting the camera position gives camera-relative coordinates; a corner at (10, 64,
        // -3) seen from a camera at (9.5, 65, -3) is drawn at (0.5, -1, 0), with the model's own
        // corner at that point.
        poseStack.translate(corner.getX() - camX, corner.getY() - camY, corner.getZ() - camZ);
        // The model is drawn once per render type it reports, each pass into that type's buffer,
        // so layers such as cutout and solid faces land in the right buffers.
        for (RenderType rt : bottomModel.getRenderTypes(tintState, renderRand, ModelData.EMPTY)) {
            VertexConsumer consumer = buffers.getBuffer(rt);
            modelRenderer.renderModel(
                    poseStack.last(),
                    consumer,
                    tintState,
                    bottomModel,
                    cr, cg, cb,
                    light,
                    OverlayTexture.NO_OVERLAY,
                    ModelData.EMPTY,
                    rt
            );
        }
        // Matches the pushPose above so the caller's pose stack leaves this method unchanged.
        poseStack.popPose();
    }

    /** @see CoasterPathTrackFrame#pathAnchorForSnappedBlock(Level, CoasterPathTrackFrame.GraphHit) */
    static Vec3 pathAnchorForBottomSlab(Level level, CoasterPathTrackFrame.GraphHit hit) {
        return CoasterPathTrackFrame.pathAnchorForSnappedBlock(level, hit);
    }

    /** @see CoasterPathTrackFrame#pathAnchorForSnappedBlock(Level, CoasterPathTrackFrame.GraphHit, float) */
    static Vec3 pathAnchorForBottomSlab(Level level, CoasterPathTrackFrame.GraphHit hit, float partialTick) {
        return CoasterPathTrackFrame.pathAnchorForSnappedBlock(level, hit, partialTick);
    }

    /** @param tintState Block state used for tinting. */
    static void renderCell(
            PoseStack poseStack,
            ModelBlockRenderer modelRenderer,
            MultiBufferSource.BufferSource buffers,
            BlockState tintState,
            float cr,
            float cg,
            float cb,
            RandomSource renderRand,
            Level level,
            CoasterCartClientFrameCache.RenderFrame frame,
            double camX,
            double camY,
            double camZ,
            BlockPos.MutableBlockPos mut
    ) {
        // Drawing is skipped, not reported, while the model is not yet baked.
        if (bottomModel == null) {
            return;
        }
        Pose3d visualPose = frame.visualPose();
        Quaternionf qBody = frame.qBody();
        Quaternionf qPath = frame.qPath();
        Vec3 pathAnchorBottom = frame.pathAnchorBottom();
        poseStack.pushPose();
        // The light sample point is the centre of the cart-local cell moved by the visual pose;
        // cell (0, 0, 0) samples local point (0.5, 0.5, 0.5) wherever the cart has carried it.
        Vec3 lightSampleWorld = visualPose.transformPosition(Vec3.atCenterOf(mut));
        BlockPos lightPos = BlockPos.containing(lightSampleWorld);
        // The path-aligned placement needs both the rotation and the anchor; if either is missing
        // the cell follows the cart body instead.
        if (qPath != null && pathAnchorBottom != null) {
            poseStack.translate(
                    pathAnchorBottom.x - camX,
                    pathAnchorBottom.y - camY,
                    pathAnchorBottom.z - camZ
            );
            poseStack.mulPose(qPath);
            // Shifting by half a block after rotating makes the anchor the centre of the unit
            // cube, so the corner-based model turns about its middle rather than its corner.
            poseStack.translate(-0.5f, -0.5f, -0.5f);
        } else {
            // Fallback placement: the cell's lower corner is carried into world space by the
            // visual pose and the body rotation is applied about that corner, matching the model's
            // corner-at-origin layout.
            Vec3 cornerWorld = visualPose.transformPosition(Vec3.atLowerCornerOf(mut));
            poseStack.translate(cornerWorld.x - camX, cornerWorld.y - camY, cornerWorld.z - camZ);
            poseStack.mulPose(qBody);
        }
        int light = LevelRenderer.getLightColor(level, lightPos);
        for (RenderType rt : bottomModel.getRenderTypes(tintState, renderRand, ModelData.EMPTY)) {
            VertexConsumer consumer = buffers.getBuffer(rt);
            modelRenderer.renderModel(
                    poseStack.last(),
                    consumer,
                    tintState,
                    bottomModel,
                    cr, cg, cb,
                    light,
                    OverlayTexture.NO_OVERLAY,
                    ModelData.EMPTY,
                    rt
            );
        }
        // Pops the pose pushed above on both placement paths.
        poseStack.popPose();
    }

    /**
     * Delegates to {@link CoasterCartWorldRenderer#render(Minecraft, PoseStack, MultiBufferSource.BufferSource,
     * Camera, DeltaTracker)}.
     */
    @Deprecated
    public static void render(
            Minecraft mc,
            PoseStack poseStack,
            MultiBufferSource.BufferSource buffers,
            Camera camera,
            DeltaTracker deltaTracker
    ) {
        // Kept only so older callers still reach the world renderer.
        CoasterCartWorldRenderer.render(mc, poseStack, buffers, camera, deltaTracker);
    }
}
