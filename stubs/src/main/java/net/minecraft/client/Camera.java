// Stand-in for Minecraft's render camera (net.minecraft.client.Camera): position and view angles, set from an entity's eyes.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class Camera {
    private Vec3 position = Vec3.ZERO;
    private float xRot;
    private float yRot;

    /**
     * Detached and thirdPersonReverse are ignored, unlike the game, whose detached camera backs
     * away from the eyes.
     */
    public void setup(BlockGetter level, Entity entity, boolean detached, boolean thirdPersonReverse, float partialTick) {
        position = entity.getEyePosition(partialTick);
        xRot = entity.getXRot();
        yRot = entity.getYRot();
    }

    public Vec3 getPosition() {
        return position;
    }

    public Vector3f getLookVector() {
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(-yRot);
        double cosPitch = Math.cos(pitch);
        return new Vector3f((float) (Math.sin(yaw) * cosPitch), (float) -Math.sin(pitch), (float) (Math.cos(yaw) * cosPitch));
    }
}
