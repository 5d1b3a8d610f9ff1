package dev.lorvivik.simulatedcoasters.client.track;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * The shaft model drawn on chain-lift anchorpoints: a square bar 4/16 thick through the block along
 * one axis, as six quads in block coordinates.
 */
@OnlyIn(Dist.CLIENT)
public final class CoasterAnchorpointShaftModel {
    private static final double HALF_THICKNESS = 2 / 16d;
    private static final Map<Direction.Axis, Vec3[][]> QUADS = new EnumMap<>(Direction.Axis.class);

    private CoasterAnchorpointShaftModel() {
    }

    /** One-time client setup, run from the client setup work queue: builds the shaft along each axis. */
    public static void registerClientInit() {
        for (Direction.Axis axis : Direction.Axis.values()) {
            Vec3[][] quads = new Vec3[6][];
            for (Direction face : Direction.values()) {
                quads[face.ordinal()] = face(axis, face);
            }
            QUADS.put(axis, quads);
        }
    }

    /** Each quad holds its four corners and then its normal; none before registerClientInit. */
    public static Vec3[][] quads(Direction.Axis axis) {
        return QUADS.getOrDefault(axis, new Vec3[0][]);
    }

    private static Vec3[] face(Direction.Axis axis, Direction face) {
        Vec3 normal = Vec3.atLowerCornerOf(face.getNormal());
        // Directions come in opposite pairs, so two places on is a direction across the face.
        Vec3 s = Vec3.atLowerCornerOf(Direction.values()[(face.ordinal() + 2) % 6].getNormal());
        Vec3 t = normal.cross(s);
        Vec3 center = new Vec3(0.5, 0.5, 0.5).add(normal.scale(halfExtent(axis, normal)));
        Vec3 su = s.scale(halfExtent(axis, s));
        Vec3 tv = t.scale(halfExtent(axis, t));
        return new Vec3[] {center.subtract(su).subtract(tv), center.add(su).subtract(tv), center.add(su).add(tv),
            center.subtract(su).add(tv), normal};
    }

    private static double halfExtent(Direction.Axis axis, Vec3 direction) {
        return Math.abs(direction.get(axis)) > 0.5 ? 0.5 : HALF_THICKNESS;
    }
}
