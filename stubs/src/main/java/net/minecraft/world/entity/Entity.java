// Stand-in for Minecraft's Entity (net.minecraft.world.entity): a level, a position, a look direction and a UUID.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    protected UUID uuid = UUID.randomUUID();
    private Level level;
    private Vec3 position = Vec3.ZERO;
    private float xRot;
    private float yRot;
    private boolean shiftKeyDown;

    protected Entity(Level level) {
        this.level = level;
    }

    public Level level() {
        return level;
    }

    public UUID getUUID() {
        return uuid;
    }

    public Vec3 position() {
        return position;
    }

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    public double getZ() {
        return position.z;
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(position);
    }

    public void setPos(double x, double y, double z) {
        this.position = new Vec3(x, y, z);
    }

    public void setPos(Vec3 pos) {
        this.position = pos;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    // A mouse turn, 0.15 degrees a unit.
    public void turn(double yRot, double xRot) {
        setYRot(getYRot() + (float) yRot * 0.15F);
        setXRot(getXRot() + (float) xRot * 0.15F);
    }

    public float getEyeHeight() {
        return 0.0F;
    }

    public final Vec3 getEyePosition() {
        return position.add(0.0, getEyeHeight(), 0.0);
    }

    public Vec3 getEyePosition(float partialTick) {
        return getEyePosition();
    }

    public Vec3 getViewVector(float partialTick) {
        return Vec3.directionFromRotation(xRot, yRot);
    }

    public Vec3 getLookAngle() {
        return getViewVector(1.0F);
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean down) {
        this.shiftKeyDown = down;
    }
}
