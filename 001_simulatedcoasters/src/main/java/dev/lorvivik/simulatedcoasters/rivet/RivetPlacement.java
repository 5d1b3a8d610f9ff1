package dev.lorvivik.simulatedcoasters.rivet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/** Rivet placement geometry and rules, shared by the client preview and the server handler. */
public final class RivetPlacement {
    /** A Tab tap steps the angle to the next multiple of this. */
    private static final int Y_ROTATION_STEP_DEGREES = 45;
    private static final double HALF_WIDTH = 3.0 / 16.0;
    private static final double HALF_HEIGHT = 1.0 / 16.0;

    private RivetPlacement() {
    }

    /** A placement on one face of a host block; {@code position} lies on that face. */
    public record Resolved(BlockPos host, Direction face, Vec3 position, int yRotationDegrees) {
        public Resolved withYRotation(int degrees) {
            return new Resolved(host, face, position, wrapYRotationDegrees(degrees));
        }
    }

    /** An oriented box: centre, three unit axes and the half extent along each. */
    public record PreviewOutline(Vec3 center, Vec3 axisRight, Vec3 axisUp, Vec3 axisForward,
                                 double halfRight, double halfUp, double halfForward) {
    }

    /** No rivet targeting yet: nothing is ever aimed at, so no preview or placement starts. */
    @Nullable
    public static BlockHitResult findPlacementHit(Level level, Player player) {
        return null;
    }

    /** The base angle as set by Tab; no target adjusts it yet. */
    public static int effectiveYRotationDegrees(Level level, BlockHitResult hit, boolean freePosition,
                                                int baseDegrees, Vec3 look) {
        return wrapYRotationDegrees(baseDegrees);
    }

    /** Any angle, however large or negative, into [0, 360). */
    public static int wrapYRotationDegrees(int degrees) {
        return Math.floorMod(degrees, 360);
    }

    /** The next step after {@code degrees}; a fine-tuned angle goes to the next whole step. */
    public static int cycleYRotationDegrees(int degrees) {
        int wrapped = wrapYRotationDegrees(degrees);
        return wrapYRotationDegrees((wrapped / Y_ROTATION_STEP_DEGREES + 1) * Y_ROTATION_STEP_DEGREES);
    }

    /** No rivets exist in the world yet, so none can be looked at. */
    public static boolean looksAtExistingRivet(Level level, Player player) {
        return false;
    }

    /** No rivets exist in the world yet, so no placement can overlap one. */
    public static boolean crosshairTargetsExistingRivet(Level level, BlockHitResult hit, boolean freePosition,
                                                        int baseDegrees, Vec3 look) {
        return false;
    }

    /**
     * Free placements keep the exact hit point; others snap to the face centre. Both depend only
     * on the hit location, face and host, so a placement rebuilt from a payload is the same.
     */
    public static Resolved resolve(BlockHitResult hit, boolean freePosition) {
        BlockPos host = hit.getBlockPos().immutable();
        Direction face = hit.getDirection();
        Vec3 position = freePosition ? hit.getLocation() : Vec3.atCenterOf(host).add(normal(face).scale(0.5));
        return new Resolved(host, face, position, 0);
    }

    /** Any solid host gives support for now. */
    public static boolean isValidPlacement(Level level, Resolved placement) {
        return !level.getBlockState(placement.host()).isAir();
    }

    public static PreviewOutline previewOutline(Resolved placement) {
        Vec3 up = normal(placement.face());
        // Horizontal faces turn from north, side faces from straight up, by the y rotation.
        Vec3 base = placement.face().getAxis() == Direction.Axis.Y ? new Vec3(0, 0, -1) : new Vec3(0, 1, 0);
        double radians = Math.toRadians(placement.yRotationDegrees());
        Vec3 forward = base.scale(Math.cos(radians)).add(up.cross(base).scale(Math.sin(radians)));
        Vec3 right = forward.cross(up);
        Vec3 center = placement.position().add(up.scale(HALF_HEIGHT));
        return new PreviewOutline(center, right, up, forward, HALF_WIDTH, HALF_HEIGHT, HALF_WIDTH);
    }

    /** Placements are in world coordinates as the hit reports them. */
    public static Vec3 faceAnchorWorld(Level level, Resolved placement) {
        return placement.position();
    }

    /** Puts the rivet into the world; true when it was placed. No rivet object exists yet. */
    static boolean place(ServerLevel level, ServerPlayer player, Resolved placement) {
        return false;
    }

    private static Vec3 normal(Direction face) {
        return new Vec3(face.getStepX(), face.getStepY(), face.getStepZ());
    }
}
