package dev.lorvivik.simulatedcoasters.client.cart;

import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.lorvivik.simulatedcoasters.client.track.OrientedBoxOutlineRenderer;
import dev.lorvivik.simulatedcoasters.track.cart.CoasterCartChainLinkInteraction;
import dev.lorvivik.simulatedcoasters.track.cart.CoasterCartMidTrackPlacement;

import net.createmod.catnip.animation.AnimationTickHolder;
import net.createmod.catnip.outliner.Outliner;
import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.jetbrains.annotations.Nullable;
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

    /** Outlines the cart's cell as drawn between ticks; no cart clears the key. */
    static void showCart(Outliner outliner, String key, @Nullable SubLevel cart, int rgb) {
        float pt = cart == null ? 0 : AnimationTickHolder.getPartialTicks(cart.getLevel());
        Pose3d pose = cart == null || cart.isRemoved() ? null : cart.lastPose().lerp(cart.logicalPose(), pt, new Pose3d());
        Vec3 anchor = pose == null ? null : CoasterCartMidTrackPlacement.plotOriginFromPlacedCart(cart, pose);
        if (anchor == null) {
            clear(outliner, key);
        } else {
            showRotatedUnitCubeOutline(outliner, key, anchor, pose.orientation(), rgb);
        }
    }

    /** The cart under the crosshair, while the GUI shows. */
    @Nullable
    static SubLevel hoveredCart(Minecraft mc) {
        return mc.level == null || mc.hitResult == null || mc.options.hideGui ? null
                : CoasterCartChainLinkInteraction.resolveHoveredCart(mc.level, mc.hitResult);
    }

    static void clear(Outliner outliner, String key) {
        OrientedBoxOutlineRenderer.clear(outliner, key);
    }

    private static Vec3 rotated(Quaterniondc orientation, double x, double y, double z) {
        Vector3d v = orientation.transform(new Vector3d(x, y, z));
        return new Vec3(v.x, v.y, v.z);
    }
}
