/*
 * Draws the cart wheel axle model four times per cart cell: front and back axles in an upper row,
 * then again in a lower row shifted down with mirrored spin. The model is registered and then
 * cached through NeoForge model events, and every draw path returns early until the cache is
 * filled. For sub-levels, prepareSubWheelState runs once per frame and picks the forward direction
 * and radians per block. renderCell then adds each cell's rolling angle to a shared static map and
 * draws through renderOneAxis, which builds the pose stack transform. Standing blocks and item
 * rendering reuse the same axle offsets through forEachDisengagedWheelPlacement, with no spin.
 */
package dev.lorvivik.simulatedcoasters.client.cart;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.lorvivik.simulatedcoasters.track.graph.CoasterPathTrackFrame;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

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

/**
 * Renders the coaster cart wheel axles: an upper and a lower row of front and back axles,
 * spinning with the cart's velocity along its forward direction.
 */
@OnlyIn(Dist.CLIENT)
public final class CoasterCartWheelAxisRenderer {

    /**
     * Must be registered in registerStandaloneModels, or cacheModels finds nothing under this
     * location.
     */
    public static final ModelResourceLocation WHEEL_AXIS_MRL =
            ModelResourceLocation.standalone(ResourceLocation.fromNamespaceAndPath("simulatedcoasters", "block/coaster_cart_wheel_axis"));

    /** Axle offsets in body-local space. */
    public static float ENGAGED_AXLE_BASE_BODY_X = 0.0F;
    public static float ENGAGED_AXLE_BASE_BODY_Y = 0.0F;
    public static float ENGAGED_AXLE_BASE_BODY_Z = 0.0F;
    public static float ENGAGED_FRONT_AXLE_BODY_X = 0.0F;
    /**
     * Front and back axles share Y 0.1 and sit at Z -0.7 and +0.7, symmetric about the body center
     * along Z.
     */
    public static float ENGAGED_FRONT_AXLE_BODY_Y = 0.1F;
    public static float ENGAGED_FRONT_AXLE_BODY_Z = -0.7F;
    public static float ENGAGED_BACK_AXLE_BODY_X = 0.0F;
    public static float ENGAGED_BACK_AXLE_BODY_Y = 0.1F;
    public static float ENGAGED_BACK_AXLE_BODY_Z = 0.7F;

    /** Pivot the wheel mesh spins around. */
    public static float WHEEL_PIVOT_X = 0.5F;
    public static float WHEEL_PIVOT_Y = 0.5F;
    public static float WHEEL_PIVOT_Z = 0.5F;

    /** Radians rotated about local X per 1 block resolved along chassis forward. Set &lt;= 0 to derive from {@link #WHEEL_RADIUS_BLOCKS}. */
    public static float SPIN_RADIANS_PER_BLOCK = 0.0F;

    /** Wheel radius in blocks. Rolling radian ≈ 1 / this. */
    public static float WHEEL_RADIUS_BLOCKS = 0.2F;

    /** Flip ±1 if the tread rolls the wrong direction. */
    public static float SPIN_SIGN = -1.0F;

    /**
     * Vertical offset applied to the lower wheel row, in model units. Negative values move the row
     * downward along the chassis' bottom axis.
     */
    public static float LOWER_WHEEL_ROW_BODY_Y_OFFSET = -0.55F;

    /**
     * Spin-sign multiplier for the lower row. {@code -1} mirrors the upper row.
     */
    public static float LOWER_WHEEL_ROW_SPIN_SIGN = -1.0F;

    /**
     * Beyond this camera distance no forward is chosen, so wheels keep their last angle. The
     * squared value lets the check skip a square root.
     */
    private static final double WHEEL_SPIN_MAX_DISTANCE_BLOCKS = 20.0;
    private static final double WHEEL_SPIN_MAX_DIST_SQ = WHEEL_SPIN_MAX_DISTANCE_BLOCKS * WHEEL_SPIN_MAX_DISTANCE_BLOCKS;

    /**
     * Stays null until cacheModels runs, and again if the baking result has no model at
     * WHEEL_AXIS_MRL.
     */
    private static BakedModel wheelAxisModel;

    /**
     * Holds the running total angle in radians for each cell, so a wheel continues from where it
     * stopped on the previous frame.
     */
    private static final Map<WheelCellKey, Double> spinRadiansByCell = new HashMap<>();

    private CoasterCartWheelAxisRenderer() {}

    public static void registerStandaloneModels(ModelEvent.RegisterAdditional event) {
        event.register(WHEEL_AXIS_MRL);
    }

    public static void cacheModels(ModelEvent.ModifyBakingResult event) {
        // Reassigned on every bake, so a resource reload picks up the new model.
        wheelAxisModel = event.getModels().get(WHEEL_AXIS_MRL);
    }

    static boolean hasModel() {
        return wheelAxisModel != null;
    }

    /** Item-render scale applied to the axle Z offsets. */
    public static float ITEM_INVENTORY_WHEEL_Z_SPREAD = 0.8F;

    /** Lerp each axle X toward the block center X (see {@link #forEachDisengagedWheelPlacement}). */
    public static float ITEM_INVENTORY_WHEEL_X_INSET = 0.35F;

    /** Slightly narrower tread than the default scale-1 mesh. */
    public static float ITEM_INVENTORY_WHEEL_MESH_SCALE_X = 0.78F;
    public static float ITEM_INVENTORY_WHEEL_MESH_SCALE_Z = 0.82F;

    @FunctionalInterface
    public interface WheelPlacementConsumer {
        /**
         * Position is in block-local model units. The three scales stretch the mesh per axis.
         */
        void accept(float localX, float localY, float localZ, float meshScaleX, float meshScaleY, float meshScaleZ);
    }

    /** Moves {@code bodyX} toward the block center X (0.5) by the fraction {@code inset}. */
    private static float lerpTowardBlockCenterX(float bodyX, float inset) {
        // Example: bodyX 0 with inset 0.35 gives 0 + 0.5 * 0.35 = 0.175. An inset of 0 leaves X
        // unchanged, and 1 puts it at 0.5.
        return bodyX + (0.5F - bodyX) * inset;
    }

    /** Default wheel placements in block-local space. */
    public static void forEachDisengagedWheelPlacement(WheelPlacementConsumer consumer) {
        // With no Z squeeze, no X inset and unit mesh scale, placements match the offsets
        // renderCell uses.
        forEachDisengagedWheelPlacement(consumer, 1.0F, 0.0F, 1.0F, 1.0F);
    }

    public static void forEachDisengagedWheelPlacement(
            WheelPlacementConsumer consumer, float zSpread, float xInset, float meshScaleX, float meshScaleZ) {
        // This is the same vertical constant renderCell adds, so standing and engaged wheels line
        // up.
        float wheelYComp = 0.1875F;
        // Both axles use the front axle's Y here. With the defaults, 0.1875 + 0 + 0.1 = 0.2875,
        // and the lower row is 0.2875 - 0.55 = -0.2625.
        float lyUpper = wheelYComp + ENGAGED_AXLE_BASE_BODY_Y + ENGAGED_FRONT_AXLE_BODY_Y;
        float lyLower = lyUpper + LOWER_WHEEL_ROW_BODY_Y_OFFSET;

        // For item rendering, zSpread 0.8 pulls the axles from Z -0.7 and 0.7 to -0.56 and 0.56.
        float lzFront = (ENGAGED_AXLE_BASE_BODY_Z + ENGAGED_FRONT_AXLE_BODY_Z) * zSpread;
        float lzBack = (ENGAGED_AXLE_BASE_BODY_Z + ENGAGED_BACK_AXLE_BODY_Z) * zSpread;
        float lxFront = lerpTowardBlockCenterX(ENGAGED_AXLE_BASE_BODY_X + ENGAGED_FRONT_AXLE_BODY_X, xInset);
        float lxBack = lerpTowardBlockCenterX(ENGAGED_AXLE_BASE_BODY_X + ENGAGED_BACK_AXLE_BODY_X, xInset);

        // Calls come in the order upper front, upper back, lower front, lower back. Y scale is
        // always 1.
        consumer.accept(lxFront, lyUpper, lzFront, meshScaleX, 1F, meshScaleZ);
        consumer.accept(lxBack, lyUpper, lzBack, meshScaleX, 1F, meshScaleZ);
        consumer.accept(lxFront, lyLower, lzFront, meshScaleX, 1F, meshScaleZ);
        consumer.accept(lxBack, lyLower, lzBack, meshScaleX, 1F, meshScaleZ);
    }

    /** Wheel placements for item rendering, using the item inventory spread, inset and mesh scale. */
    public static void forEachItemInventoryWheelPlacement(WheelPlacementConsumer consumer) {
        // Only the four item-inventory fields change the result compared with the default
        // placements.
        forEachDisengagedWheelPlacement(
                consumer,
                ITEM_INVENTORY_WHEEL_Z_SPREAD,
                ITEM_INVENTORY_WHEEL_X_INSET,
                ITEM_INVENTORY_WHEEL_MESH_SCALE_X,
                ITEM_INVENTORY_WHEEL_MESH_SCALE_Z);
    }

    /**
     * @deprecated use {@link CoasterCartWorldRenderer#render}.
     */
    @Deprecated
    public static void render(Minecraft mc, PoseStack poseStack, MultiBufferSource.BufferSource buffers, Camera camera, DeltaTracker deltaTracker) {
        CoasterCartWorldRenderer.render(mc, poseStack, buffers, camera, deltaTracker);
    }

    /**
     * Renders non-spinning wheels at the lower corner of a world block.
     */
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
            double camZ) {
        // Draws nothing until the model has been cached.
        if (wheelAxisModel == null) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        ModelBlockRenderer modelRenderer = mc.getBlockRenderer().getModelRenderer();
        // A fixed seed makes render type and quad selection the same on every call.
        RandomSource renderRand = RandomSource.create(43L);
        // Light is read once at the corner block and shared by all four wheels.
        int light = LevelRenderer.getLightColor(level, corner);
        Vec3 cornerWorld = Vec3.atLowerCornerOf(corner);

        // An identity orientation, no rail-locked shift and a spin of 0 give still, axis-aligned
        // wheels at the block's lower corner.
        forEachDisengagedWheelPlacement(
                (lx, ly, lz, meshScaleX, meshScaleY, meshScaleZ) ->
                        renderOneAxis(
                                poseStack,
                                modelRenderer,
                                buffers,
                                tintState,
                                wheelAxisModel,
                                cr,
                                cg,
                                cb,
                                light,
                                renderRand,
                                cornerWorld,
                                (float) camX,
                                (float) camY,
                                (float) camZ,
                                new Quaternionf(),
                                false,
                                0D,
                                lx,
                                ly,
                                lz));
    }

    /**
     * Per-sub wheel state computed once per frame and shared by every wheel cell of that sub-level.
     */
    static final class SubWheelState {
        final UUID subId;

        /** When true, wheels are placed in the track path frame. */
        final boolean trackLocked;
        final Vec3 forward;
        /**
         * Stays 0 when the cart is out of spin range or has no forward direction.
         */
        final double radPerBlock;

        /** Visual pose of the sub-level. */
        final Pose3d visualPose;

        /** Body orientation of the cart. */
        final Quaternionf qBody;
        final Quaternionf qPath;
        final Vec3 pathAnchorBottom;

        final float camX, camY, camZ;
        /**
         * Seconds covered by this frame, used to turn velocity into distance rolled.
         */
        final float dtSec;

        /**
         * Copies the render frame's pose fields so every renderCell call for this sub-level reads
         * the same values.
         */
        SubWheelState(
                UUID subId,
                boolean trackLocked,
                Vec3 forward,
                double radPerBlock,
                CoasterCartClientFrameCache.RenderFrame frame,
                float camX,
                float camY,
                float camZ,
                float dtSec) {
            this.subId = subId;
            this.trackLocked = trackLocked;
            this.forward = forward;
            this.radPerBlock = radPerBlock;
            this.visualPose = frame.visualPose();
            this.qBody = frame.qBody();
            this.qPath = frame.qPath();
            this.pathAnchorBottom = frame.pathAnchorBottom();
            this.camX = camX;
            this.camY = camY;
            this.camZ = camZ;
            this.dtSec = dtSec;
        }
    }

    /** Per-cell cumulative spin key (sub id + packed cell pos). */
    private record WheelCellKey(UUID subId, long cellPacked) {}

    /**
     * Picks how spin is driven for a whole sub-level from three cases: the track basis when
     * rail-locked, the body's travel direction when pose-aligned extras are on, or no spin
     * otherwise.
     */
    static SubWheelState prepareSubWheelState(
            SubLevel sub, CoasterCartClientFrameCache.RenderFrame frame, float dtSec, float camX, float camY, float camZ) {
        // Distance is taken from the frame's visual sample point to the camera, compared squared
        // against 400.
        boolean withinSpinRange = frame.sampleVisual().distanceToSqr(camX, camY, camZ) <= WHEEL_SPIN_MAX_DIST_SQ;
        boolean trackLocked = frame.trackLocked();

        Vec3 forward;
        double radPerBlock;
        if (withinSpinRange && trackLocked && frame.trackBasis() != null) {
            CoasterPathTrackFrame.TrackBasis basis = frame.trackBasis();
            Vec3 fwdRaw = basis.forward();
            // A near-zero vector is not normalized and passes through as is; renderCell then skips
            // it by the same 1e-12 test.
            forward = fwdRaw.lengthSqr() > 1.0e-12 ? fwdRaw.normalize() : fwdRaw;
            // By default SPIN_RADIANS_PER_BLOCK is 0, so this gives 1 / 0.2 = 5 radians per block.
            // The 1e-4 floor keeps a zero or negative radius from dividing by zero, giving 10000
            // instead.
            radPerBlock = SPIN_RADIANS_PER_BLOCK > 1.0E-6F
                    ? SPIN_RADIANS_PER_BLOCK
                    : 1.0D / Math.max(1.0e-4, WHEEL_RADIUS_BLOCKS);
        } else if (withinSpinRange && frame.plotPoseAlignedExtras()) {
            // The pose-aligned case takes forward from the body orientation, since no track basis
            // is used here.
            Vec3 fwdRaw = CoasterCartClientFrameCache.bodyTravelForwardWorld(frame.qBody());
            forward = fwdRaw.lengthSqr() > 1.0e-12 ? fwdRaw.normalize() : fwdRaw;
            radPerBlock = SPIN_RADIANS_PER_BLOCK > 1.0E-6F
                    ? SPIN_RADIANS_PER_BLOCK
                    : 1.0D / Math.max(1.0e-4, WHEEL_RADIUS_BLOCKS);
        } else {
            // A zero forward makes renderCell add no spin this frame.
            forward = Vec3.ZERO;
            radPerBlock = 0.0;
        }
        // trackLocked is passed even out of spin range, so the placement frame still follows the
        // lock state.
        return new SubWheelState(sub.getUniqueId(), trackLocked, forward, radPerBlock, frame, camX, camY, camZ, dtSec);
    }

    static void renderCell(
            PoseStack poseStack,
            ModelBlockRenderer modelRenderer,
            MultiBufferSource buffers,
            BlockState tintState,
            float cr,
            float cg,
            float cb,
            RandomSource renderRand,
            Level level,
            SubLevel sub,
            SubWheelState state,
            BlockPos.MutableBlockPos mut) {
        if (wheelAxisModel == null) {
            return;
        }

        // The packed cell position plus the sub id keeps equal positions in different sub-levels
        // apart.
        long cellPacked = BlockPos.asLong(mut.getX(), mut.getY(), mut.getZ());
        WheelCellKey key = new WheelCellKey(state.subId, cellPacked);

        double dAngleCell = 0.0;
        if (state.forward.lengthSqr() > 1.0e-12) {
            // Velocity is sampled at the cell center, so cells of a rotating sub-level can roll at
            // different rates.
            Vec3 velCell = Sable.HELPER.getVelocity(level, sub, Vec3.atCenterOf(mut));
            // Example: velocity (0, 0, 3), forward (0, 0, 1) and dtSec 0.05 give ds = 0.15 blocks.
            // With 5 rad per block and SPIN_SIGN -1, the angle changes by -0.75.
            double parallelCell = velCell.dot(state.forward);
            double dsCell = parallelCell * state.dtSec;
            dAngleCell = dsCell * state.radPerBlock * SPIN_SIGN;
        }
        // merge stores the first delta as the starting angle and afterwards adds to the stored
        // total. It returns the new total even when the delta is 0.
        double spin = spinRadiansByCell.merge(key, dAngleCell, Double::sum);

        Pose3d visualPose = state.visualPose;
        // Light is read at the cell center after transforming it into world space by the visual
        // pose.
        Vec3 lightSampleWorld = visualPose.transformPosition(Vec3.atCenterOf(mut));
        BlockPos lightPos = BlockPos.containing(lightSampleWorld);
        int light = LevelRenderer.getLightColor(level, lightPos);
        float wheelYComp = 0.1875F;
        float lxF = ENGAGED_AXLE_BASE_BODY_X + ENGAGED_FRONT_AXLE_BODY_X;
        float lxB = ENGAGED_AXLE_BASE_BODY_X + ENGAGED_BACK_AXLE_BODY_X;
        float lyF = wheelYComp + ENGAGED_AXLE_BASE_BODY_Y + ENGAGED_FRONT_AXLE_BODY_Y;
        float lzF = ENGAGED_AXLE_BASE_BODY_Z + ENGAGED_FRONT_AXLE_BODY_Z;
        float lyB = wheelYComp + ENGAGED_AXLE_BASE_BODY_Y + ENGAGED_BACK_AXLE_BODY_Y;
        float lzB = ENGAGED_AXLE_BASE_BODY_Z + ENGAGED_BACK_AXLE_BODY_Z;

        float lyFLower = lyF + LOWER_WHEEL_ROW_BODY_Y_OFFSET;
        float lyBLower = lyB + LOWER_WHEEL_ROW_BODY_Y_OFFSET;
        // The lower row's angle is the upper one times -1, so with the defaults it rolls the
        // opposite way.
        double spinLower = spin * LOWER_WHEEL_ROW_SPIN_SIGN;

        // The track frame needs both the path rotation and the anchor. Without either, rendering
        // falls back to the body pose at the cell corner.
        if (state.trackLocked && state.qPath != null && state.pathAnchorBottom != null) {
            // In this branch every cell draws at the same path anchor, so cells differ only by
            // their spin.
            renderOneAxis(poseStack, modelRenderer, buffers, tintState, wheelAxisModel, cr, cg, cb, light, renderRand,
                    state.pathAnchorBottom, state.camX, state.camY, state.camZ, state.qPath, true, spin, lxF, lyF, lzF);
            renderOneAxis(poseStack, modelRenderer, buffers, tintState, wheelAxisModel, cr, cg, cb, light, renderRand,
                    state.pathAnchorBottom, state.camX, state.camY, state.camZ, state.qPath, true, spin, lxB, lyB, lzB);
            renderOneAxis(poseStack, modelRenderer, buffers, tintState, wheelAxisModel, cr, cg, cb, light, renderRand,
                    state.pathAnchorBottom, state.camX, state.camY, state.camZ, state.qPath, true, spinLower, lxF, lyFLower, lzF);
            renderOneAxis(poseStack, modelRenderer, buffers, tintState, wheelAxisModel, cr, cg, cb, light, renderRand,
                    state.pathAnchorBottom, state.camX, state.camY, state.camZ, state.qPath, true, spinLower, lxB, lyBLower, lzB);
        } else {
            // Only this fallback places wheels per cell, at the cell's lower corner moved into
            // world space.
            Vec3 cornerWorld = visualPose.transformPosition(Vec3.atLowerCornerOf(mut));
            renderOneAxis(poseStack, modelRenderer, buffers, tintState, wheelAxisModel, cr, cg, cb, light, renderRand,
                    cornerWorld, state.camX, state.camY, state.camZ, state.qBody, false, spin, lxF, lyF, lzF);
            renderOneAxis(poseStack, modelRenderer, buffers, tintState, wheelAxisModel, cr, cg, cb, light, renderRand,
                    cornerWorld, state.camX, state.camY, state.camZ, state.qBody, false, spin, lxB, lyB, lzB);
            renderOneAxis(poseStack, modelRenderer, buffers, tintState, wheelAxisModel, cr, cg, cb, light, renderRand,
                    cornerWorld, state.camX, state.camY, state.camZ, state.qBody, false, spinLower, lxF, lyFLower, lzF);
            renderOneAxis(poseStack, modelRenderer, buffers, tintState, wheelAxisModel, cr, cg, cb, light, renderRand,
                    cornerWorld, state.camX, state.camY, state.camZ, state.qBody, false, spinLower, lxB, lyBLower, lzB);
        }
    }

    private static void renderOneAxis(
            PoseStack poseStack,
            ModelBlockRenderer modelRenderer,
            MultiBufferSource buffers,
            BlockState tintState,
            BakedModel model,
            float cr,
            float cg,
            float cb,
            int light,
            RandomSource renderRand,
            Vec3 worldOrigin,
            float camX,
            float camY,
            float camZ,
            Quaternionf orientation,
            boolean railLockedBottomFrame,
            double spinRad,
            float localX,
            float localY,
            float localZ) {
        // The push here pairs with the pop at the end, so transforms do not leak into the next
        // draw.
        poseStack.pushPose();
        // The pose stack is camera-relative, so the world origin is shifted by the camera position
        // before anything else.
        poseStack.translate(
                (float) worldOrigin.x - camX,
                (float) worldOrigin.y - camY,
                (float) worldOrigin.z - camZ);

        // Rotation happens about the origin point, before any local offsets are applied.
        poseStack.mulPose(orientation);

        // The shift makes the anchor map to local (0.5, 0.5, 0.5), so the path rotation turns the
        // block about its center rather than its corner.
        if (railLockedBottomFrame) {
            poseStack.translate(-0.5f, -0.5f, -0.5f);
        }

        poseStack.translate(localX, localY, localZ);
        // Moving to the pivot, rotating about X and moving back spins the mesh about the pivot
        // instead of the model origin.
        poseStack.translate(WHEEL_PIVOT_X, WHEEL_PIVOT_Y, WHEEL_PIVOT_Z);
        poseStack.mulPose(new Quaternionf().rotationX((float) spinRad));
        poseStack.translate(-WHEEL_PIVOT_X, -WHEEL_PIVOT_Y, -WHEEL_PIVOT_Z);

        // Draws once for each render type the model reports for the tint state, using the buffer
        // for that type.
        for (RenderType rt : model.getRenderTypes(tintState, renderRand, ModelData.EMPTY)) {
            VertexConsumer consumer = buffers.getBuffer(rt);
            modelRenderer.renderModel(
                    poseStack.last(),
                    consumer,
                    tintState,
                    model,
                    cr,
                    cg,
                    cb,
                    light,
                    OverlayTexture.NO_OVERLAY,
                    ModelData.EMPTY,
                    rt);
        }

        // Restores the pose stack to its state before this call.
        poseStack.popPose();
    }
}
