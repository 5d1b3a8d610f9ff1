/*
 * Exposes the drag manager's cameraLookDir as a static invoker, so the VR mixin can still reach
 * the original look direction after redirecting calls to it.
 */
package dev.lorvivik.simulatedcoasters.vivecraftcompat.mixin;

import dev.lorvivik.simulatedcoasters.client.track.BezierHandleDragManager;

import net.minecraft.client.Camera;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(BezierHandleDragManager.class)
public interface BezierHandleDragManagerAccessor {

    @Invoker("cameraLookDir")
    static Vec3 coasterVR$callCameraLookDir(Camera c) {
        throw new AssertionError("Mixin injection failed");
    }
}
