// Stand-in for Minecraft's Direction (net.minecraft.core): the six block faces, their axes and rotations.
package net.minecraft.core;

import net.minecraft.util.StringRepresentable;

public enum Direction implements StringRepresentable {
    DOWN(0, -1, 0, "down"),
    UP(0, 1, 0, "up"),
    NORTH(0, 0, -1, "north"),
    SOUTH(0, 0, 1, "south"),
    WEST(-1, 0, 0, "west"),
    EAST(1, 0, 0, "east");

    private final Vec3i normal;
    private final String name;

    Direction(int x, int y, int z, String name) {
        this.normal = new Vec3i(x, y, z);
        this.name = name;
    }

    public Vec3i getNormal() {
        return normal;
    }

    public int getStepX() {
        return normal.getX();
    }

    public int getStepY() {
        return normal.getY();
    }

    public int getStepZ() {
        return normal.getZ();
    }

    public String getName() {
        return name;
    }

    @Override
    public String getSerializedName() {
        return name;
    }

    public Axis getAxis() {
        return getStepX() != 0 ? Axis.X : getStepY() != 0 ? Axis.Y : Axis.Z;
    }

    public Direction getOpposite() {
        return fromNormal(-getStepX(), -getStepY(), -getStepZ());
    }

    // Clockwise seen from the positive end of the axis looking back: the face normal crossed with the axis.
    public Direction getClockWise(Axis axis) {
        if (getAxis() == axis) {
            return this;
        }
        Vec3i a = axis.positive().normal;
        Vec3i c = normal.cross(a);
        return fromNormal(c.getX(), c.getY(), c.getZ());
    }

    public Direction getCounterClockWise(Axis axis) {
        return getAxis() == axis ? this : getClockWise(axis).getOpposite();
    }

    private static Direction fromNormal(int x, int y, int z) {
        for (Direction d : values()) {
            if (d.getStepX() == x && d.getStepY() == y && d.getStepZ() == z) {
                return d;
            }
        }
        throw new IllegalArgumentException("not a unit axis vector: " + x + "," + y + "," + z);
    }

    @Override
    public String toString() {
        return name;
    }

    // Stand-in for Direction.Axis.
    public enum Axis implements StringRepresentable {
        X("x"),
        Y("y"),
        Z("z");

        private final String name;

        Axis(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        @Override
        public String getSerializedName() {
            return name;
        }

        public int choose(int x, int y, int z) {
            return this == X ? x : this == Y ? y : z;
        }

        Direction positive() {
            return this == X ? EAST : this == Y ? UP : SOUTH;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
