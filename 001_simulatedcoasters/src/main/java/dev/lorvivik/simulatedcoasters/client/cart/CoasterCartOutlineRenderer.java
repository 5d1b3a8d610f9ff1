package dev.lorvivik.simulatedcoasters.client.cart;

import net.createmod.catnip.data.Pair;
import net.createmod.catnip.outliner.Outliner;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.joml.Quaterniondc;
import org.joml.Vector3d;

/**
 * Wireframe of one cart cell in the cart's orientation, kept in the outliner as twelve lines under one key.
 */
@OnlyIn(Dist.CLIENT)
final class CoasterCartOutlineRenderer {
    private static final int EDGE_COUNT = 12;

    private CoasterCartOutlineRenderer() {
    }

    /**
     * The cube spans (0..1)³ from {@code anchor}, rotated about it. Called every tick; each edge slot is
     * refreshed in place rather than added again.
     */
    static void showRotatedUnitCubeOutline(
            Outliner outliner, String key, Vec3 anchor, Quaterniondc orientation, int rgb) {
        Vec3[] corners = new Vec3[8];
        for (int i = 0; i < 8; i++) {
            // Bits 0, 1 and 2 of the index select the x, y and z side of the corner.
            Vector3d local = orientation.transform(new Vector3d(i & 1, (i >> 1) & 1, (i >> 2) & 1));
            corners[i] = anchor.add(local.x, local.y, local.z);
        }
        int edge = 0;
        for (int i = 0; i < 8; i++) {
            for (int bit = 1; bit < 8; bit <<= 1) {
                // Each edge joins two corners that differ in one bit; starting from the lower one
                // visits it once.
                if ((i & bit) == 0) {
                    outliner.showLine(Pair.of(key, edge++), corners[i], corners[i | bit])
                            .colored(rgb)
                            .lineWidth(0.0625f);
                }
            }
        }
    }

    static void clear(Outliner outliner, String key) {
        for (int edge = 0; edge < EDGE_COUNT; edge++) {
            outliner.remove(Pair.of(key, edge));
        }
    }
}
