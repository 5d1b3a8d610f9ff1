package dev.lorvivik.simulatedcoasters.client.track;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * The shaft model drawn on chain-lift anchorpoints: a bar 4/16 thick through the block along an axis, as six quads
 * of four corners and a normal.
 */
@OnlyIn(Dist.CLIENT)
public final class CoasterAnchorpointShaftModel {
    private static final Map<Direction.Axis, Vec3[][]> QUADS = new EnumMap<>(Direction.Axis.class);

    private CoasterAnchorpointShaftModel() {
    }

    /** One-time client setup: builds the shaft along each axis. */
    public static void registerClientInit() {
        for (Direction.Axis axis : Direction.Axis.values()) {
            Vec3 half = new Vec3(axis.choose(8, 2, 2), axis.choose(2, 8, 2), axis.choose(2, 2, 8)).scale(1 / 16d);
            Vec3[][] quads = new Vec3[6][];
            for (Direction face : Direction.values()) {
                Vec3 n = Vec3.atLowerCornerOf(face.getNormal());
                // Directions come in opposite pairs, so two on is one across the face.
                Vec3 s = Vec3.atLowerCornerOf(Direction.values()[(face.ordinal() + 2) % 6].getNormal());
                Vec3 t = n.cross(s).multiply(half);
                s = s.multiply(half);
                Vec3 c = new Vec3(0.5, 0.5, 0.5).add(n.multiply(half));
                quads[face.ordinal()] = new Vec3[] {c.subtract(s).subtract(t), c.add(s).subtract(t), c.add(s).add(t),
                    c.subtract(s).add(t), n};
            }
            QUADS.put(axis, quads);
        }
    }

    public static Vec3[][] quads(Direction.Axis axis) {
        return QUADS.get(axis);
    }
}
