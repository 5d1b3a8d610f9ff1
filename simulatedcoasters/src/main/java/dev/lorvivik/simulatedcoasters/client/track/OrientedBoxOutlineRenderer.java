package dev.lorvivik.simulatedcoasters.client.track;

import net.createmod.catnip.data.Pair;
import net.createmod.catnip.outliner.Outliner;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Draws an oriented box as its 12 edges through the Catnip outliner. Edge i of a box lives under
 * the slot {@code Pair.of(key, i)}, so showing again under the same key replaces the box.
 */
@OnlyIn(Dist.CLIENT)
public final class OrientedBoxOutlineRenderer {
    private static final int EDGE_COUNT = 12;
    private static final float LINE_WIDTH = 1 / 16f;

    private OrientedBoxOutlineRenderer() {
    }

    /**
     * Corners are {@code center ± axisRight·halfRight ± axisUp·halfUp ± axisForward·halfForward}.
     * Must be called every tick to keep the outline alive.
     */
    public static void show(Outliner outliner, String key, Vec3 center, Vec3 axisRight, Vec3 axisUp, Vec3 axisForward,
                            double halfRight, double halfUp, double halfForward, int rgb) {
        Vec3 r = axisRight.scale(halfRight);
        Vec3 u = axisUp.scale(halfUp);
        Vec3 f = axisForward.scale(halfForward);
        // Bit 0 of a corner index picks the sign along right, bit 1 along up, bit 2 along forward.
        Vec3[] corners = new Vec3[8];
        for (int i = 0; i < 8; i++) {
            corners[i] = center
                .add(r.scale((i & 1) != 0 ? 1 : -1))
                .add(u.scale((i & 2) != 0 ? 1 : -1))
                .add(f.scale((i & 4) != 0 ? 1 : -1));
        }
        // An edge joins two corners that differ in exactly one bit: 8 corners x 3 bits / 2 = 12.
        int edge = 0;
        for (int i = 0; i < 8; i++) {
            for (int bit = 1; bit < 8; bit <<= 1) {
                if ((i & bit) == 0) {
                    outliner.showLine(Pair.of(key, edge++), corners[i], corners[i | bit])
                        .colored(rgb)
                        .lineWidth(LINE_WIDTH);
                }
            }
        }
    }

    public static void clear(Outliner outliner, String key) {
        for (int edge = 0; edge < EDGE_COUNT; edge++) {
            outliner.remove(Pair.of(key, edge));
        }
    }
}
