package dev.lorvivik.simulatedcoasters.client.cart;

import dev.lorvivik.simulatedcoasters.client.track.OrientedBoxOutlineRenderer;

import net.createmod.catnip.outliner.Outliner;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.joml.Quaterniondc;
import org.joml.Vector3d;

/**
 * Wireframe of one cart cell in the cart's orientation, drawn as an oriented box under one outliner key.
 */
@OnlyIn(Dist.CLIENT)
final class CoasterCartOutlineRenderer {
    private CoasterCartOutlineRenderer() {
    }

    /** The cube spans (0..1)³ from {@code anchor}, rotated about it. Called every tick to keep it alive. */
    static void showRotatedUnitCubeOutline(
            Outliner outliner, String key, Vec3 anchor, Quaterniondc orientation, int rgb) {
        Vec3 right = rotated(orientation, 1, 0, 0);
        Vec3 up = rotated(orientation, 0, 1, 0);
        Vec3 forward = rotated(orientation, 0, 0, 1);
        Vec3 center = anchor.add(right.add(up).add(forward).scale(0.5));
        OrientedBoxOutlineRenderer.show(outliner, key, center, right, up, forward, 0.5, 0.5, 0.5, rgb);
    }

    static void clear(Outliner outliner, String key) {
        OrientedBoxOutlineRenderer.clear(outliner, key);
    }

    private static Vec3 rotated(Quaterniondc orientation, double x, double y, double z) {
        Vector3d v = orientation.transform(new Vector3d(x, y, z));
        return new Vec3(v.x, v.y, v.z);
    }
}
