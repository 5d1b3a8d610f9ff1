package dev.lorvivik.simulatedcoasters.rivet;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/** Rivet placement geometry and rules, shared by the client preview and the server handler. */
public final class RivetPlacement {
    /** A Tab tap steps the angle to the next multiple of this. */
    private static final int Y_ROTATION_STEP_DEGREES = 45;
    private static final double HALF_WIDTH = 3.0 / 16.0;
    private static final double HALF_HEIGHT = 1.0 / 16.0;
    private static final double ON_FACE_EPSILON = 1.0E-4;
    /** Rivets in each level: the server places them and tells the clients. */
    private static final Map<Level, List<Resolved>> PLACED = Collections.synchronizedMap(new WeakHashMap<>());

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

    /** The block face under the crosshair, which only a client has. */
    @Nullable
    public static BlockHitResult findPlacementHit(Level level, Player player) {
        return level.isClientSide() && Minecraft.getInstance().hitResult instanceof BlockHitResult hit
                && hit.getType() == HitResult.Type.BLOCK ? hit : null;
    }

    /** On a top or bottom face the angle counts from the quarter the player faces; a side face has a fixed "up". */
    public static int effectiveYRotationDegrees(Level level, BlockHitResult hit, boolean freePosition,
                                                int baseDegrees, Vec3 look) {
        Vec3 north = new Vec3(0, 0, -1);
        double lookDegrees = Math.toDegrees(Math.atan2(look.dot(normal(hit.getDirection()).cross(north)), look.dot(north)));
        boolean topOrBottom = hit.getDirection().getAxis() == Direction.Axis.Y;
        return wrapYRotationDegrees(baseDegrees + (topOrBottom ? 90 * (int) Math.round(lookDegrees / 90) : 0));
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

    /** The crosshair is on a placed rivet: the face it hits is covered by one there. */
    public static boolean looksAtExistingRivet(Level level, Player player) {
        BlockHitResult hit = findPlacementHit(level, player);
        return hit != null && overlapsPlaced(level, resolve(hit, true), HALF_WIDTH);
    }

    /** The rivet this hit would place overlaps one already placed on that face, whatever its angle. */
    public static boolean crosshairTargetsExistingRivet(Level level, BlockHitResult hit, boolean freePosition,
                                                        int baseDegrees, Vec3 look) {
        return overlapsPlaced(level, resolve(hit, freePosition), 2 * HALF_WIDTH);
    }

    /**
     * Free placements keep the exact hit point; others take the face centre in the plane of the hit. Both depend only
     * on the hit location, face and host, so a placement rebuilt from a payload is the same.
     */
    public static Resolved resolve(BlockHitResult hit, boolean freePosition) {
        BlockPos host = hit.getBlockPos().immutable();
        Direction face = hit.getDirection();
        Vec3 center = Vec3.atCenterOf(host);
        Vec3 n = normal(face);
        Vec3 position = freePosition ? hit.getLocation() : center.add(n.scale(hit.getLocation().subtract(center).dot(n)));
        return new Resolved(host, face, position, 0);
    }

    /** Supported when the host's shape is right behind each corner of the footprint and not in front of it. */
    public static boolean isValidPlacement(Level level, Resolved placement) {
        VoxelShape shape = level.getBlockState(placement.host()).getShape(level, placement.host());
        PreviewOutline box = previewOutline(placement);
        Vec3 local = placement.position().subtract(Vec3.atLowerCornerOf(placement.host()));
        Vec3 faceNudge = box.axisUp().scale(ON_FACE_EPSILON);
        for (int i = 0; i < 4; i++) {
            Vec3 corner = local.add(box.axisRight().scale((i & 1) == 0 ? -HALF_WIDTH : HALF_WIDTH))
                    .add(box.axisForward().scale((i & 2) == 0 ? -HALF_WIDTH : HALF_WIDTH));
            if (!solid(shape, corner.subtract(faceNudge)) || solid(shape, corner.add(faceNudge))) {
                return false;
            }
        }
        return true;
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

    /** The placement in world space: a host on a sub-level's plot moves with that sub-level's pose. */
    public static Vec3 faceAnchorWorld(Level level, Resolved placement) {
        SubLevel sub = Sable.HELPER.getContaining(level, placement.host());
        return sub == null ? placement.position() : sub.logicalPose().transformPosition(placement.position());
    }

    /** Keeps a rivet in this level, where the checks above find it. */
    static void addPlaced(Level level, Resolved placement) {
        PLACED.computeIfAbsent(level, l -> new CopyOnWriteArrayList<>()).add(placement);
    }

    /** A rivet on that face is within {@code reach} of the position along both its face axes. */
    private static boolean overlapsPlaced(Level level, Resolved placement, double reach) {
        for (Resolved placed : PLACED.getOrDefault(level, List.of())) {
            PreviewOutline box = previewOutline(placed);
            Vec3 d = placement.position().subtract(placed.position());
            if (placed.host().equals(placement.host()) && placed.face() == placement.face()
                    && Math.abs(d.dot(box.axisRight())) < reach && Math.abs(d.dot(box.axisForward())) < reach) {
                return true;
            }
        }
        return false;
    }

    private static boolean solid(VoxelShape shape, Vec3 point) {
        return shape.toAabbs().stream().anyMatch(b -> b.contains(point));
    }

    private static Vec3 normal(Direction face) {
        return new Vec3(face.getStepX(), face.getStepY(), face.getStepZ());
    }
}
