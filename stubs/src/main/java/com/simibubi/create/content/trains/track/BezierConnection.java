// Stand-in for Create's BezierConnection (com.simibubi.create.content.trains.track): a cubic track curve between two track ends, with arc-length sampling.
package com.simibubi.create.content.trains.track;

import java.util.Iterator;
import java.util.NoSuchElementException;

import net.createmod.catnip.data.Couple;
import net.createmod.catnip.math.VecHelper;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class BezierConnection implements Iterable<BezierConnection.Segment> {
    /** The iterator's sample positions sit this far above the spine, relative to the first end's block corner. */
    private static final double SEGMENT_Y_OFFSET = 3 / 16d;
    /** Chord samples used to measure the curve length. */
    private static final int LENGTH_SAMPLES = 16;
    /** Fine samples per segment of the arc-length table behind getSegmentT. */
    private static final int TABLE_SAMPLES_PER_SEGMENT = 4;

    public final Couple<BlockPos> bePositions;
    public final Couple<Vec3> starts;
    public final Couple<Vec3> axes;
    public final Couple<Vec3> normals;
    public final boolean hasGirder;
    private final boolean primary;
    private final TrackMaterial material;

    // Derived from the ends on first use; the ends never change.
    private Vec3 control1;
    private Vec3 control2;
    private int segments = -1;
    private float[] segmentT;

    public BezierConnection(Couple<BlockPos> positions, Couple<Vec3> starts, Couple<Vec3> axes, Couple<Vec3> normals,
                            boolean primary, boolean girder, TrackMaterial material) {
        this.bePositions = positions;
        this.starts = starts;
        this.axes = axes;
        this.normals = normals;
        this.primary = primary;
        this.hasGirder = girder;
        this.material = material;
    }

    /** Reads a curve written by {@link #write}, whose positions are relative to {@code localTo}. */
    public BezierConnection(CompoundTag tag, BlockPos localTo) {
        this(Couple.create(readPos(tag.getCompound("First"), localTo), readPos(tag.getCompound("Second"), localTo)),
            Couple.create(readVec(tag.getCompound("First"), "Start").add(Vec3.atLowerCornerOf(localTo)),
                readVec(tag.getCompound("Second"), "Start").add(Vec3.atLowerCornerOf(localTo))),
            Couple.create(readVec(tag.getCompound("First"), "Axis"), readVec(tag.getCompound("Second"), "Axis")),
            Couple.create(readVec(tag.getCompound("First"), "Normal"), readVec(tag.getCompound("Second"), "Normal")),
            tag.getBoolean("Primary"), tag.getBoolean("Girder"),
            TrackMaterial.byId(ResourceLocation.parse(tag.getString("Material"))));
    }

    /** Saves the curve with block positions and starts relative to {@code localTo}, so it survives being moved. */
    public CompoundTag write(BlockPos localTo) {
        CompoundTag tag = new CompoundTag();
        tag.put("First", writeEnd(bePositions.getFirst(), starts.getFirst(), axes.getFirst(), normals.getFirst(), localTo));
        tag.put("Second",
            writeEnd(bePositions.getSecond(), starts.getSecond(), axes.getSecond(), normals.getSecond(), localTo));
        tag.putBoolean("Primary", primary);
        tag.putBoolean("Girder", hasGirder);
        tag.putString("Material", material.id.toString());
        return tag;
    }

    public boolean isPrimary() {
        return primary;
    }

    public TrackMaterial getMaterial() {
        return material;
    }

    /** The same curve seen from the other end: every couple swapped and the primary flag flipped. */
    public BezierConnection secondary() {
        return new BezierConnection(swap(bePositions), swap(starts), swap(axes), swap(normals), !primary, hasGirder,
            material);
    }

    /** Two segments per block of curve length, at least one. */
    public int getSegmentCount() {
        if (segments < 0) {
            double length = 0;
            Vec3 previous = pointAt(0);
            for (int i = 1; i <= LENGTH_SAMPLES; i++) {
                Vec3 point = pointAt((float) i / LENGTH_SAMPLES);
                length += point.distanceTo(previous);
                previous = point;
            }
            segments = Math.max(1, (int) (length * 2));
        }
        return segments;
    }

    /** Curve parameter of segment boundary {@code index}, spacing the boundaries evenly along the arc. */
    public float getSegmentT(int index) {
        int count = getSegmentCount();
        if (index <= 0) {
            return 0;
        }
        if (index >= count) {
            return 1;
        }
        if (segmentT == null) {
            segmentT = arcLengthTable(count);
        }
        return segmentT[index];
    }

    /** Box around the curve (its control polygon contains it), grown by the track's half width. */
    public AABB getBounds() {
        Vec3[] points = {starts.getFirst(), controlPoint(true), controlPoint(false), starts.getSecond()};
        double minX = Double.POSITIVE_INFINITY, minY = Double.POSITIVE_INFINITY, minZ = Double.POSITIVE_INFINITY;
        double maxX = Double.NEGATIVE_INFINITY, maxY = Double.NEGATIVE_INFINITY, maxZ = Double.NEGATIVE_INFINITY;
        for (Vec3 p : points) {
            minX = Math.min(minX, p.x);
            minY = Math.min(minY, p.y);
            minZ = Math.min(minZ, p.z);
            maxX = Math.max(maxX, p.x);
            maxY = Math.max(maxY, p.y);
            maxZ = Math.max(maxZ, p.z);
        }
        return new AABB(minX, minY, minZ, maxX, maxY, maxZ).inflate(1.375);
    }

    /**
     * Yields getSegmentCount() + 1 samples, index 0 to the count, at getSegmentT(index): the position relative to
     * the first end's block corner (raised by 3/16) and the unit derivative.
     */
    @Override
    public Iterator<Segment> iterator() {
        int count = getSegmentCount();
        Vec3 origin = Vec3.atLowerCornerOf(bePositions.getFirst()).subtract(0, SEGMENT_Y_OFFSET, 0);
        return new Iterator<>() {
            private int index;

            @Override
            public boolean hasNext() {
                return index <= count;
            }

            @Override
            public Segment next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                float t = getSegmentT(index);
                Segment segment = new Segment();
                segment.index = index++;
                segment.position = pointAt(t).subtract(origin);
                segment.derivative = VecHelper.bezierDerivative(starts.getFirst(), starts.getSecond(),
                    controlPoint(true), controlPoint(false), t).normalize();
                return segment;
            }
        };
    }

    private Vec3 pointAt(float t) {
        return VecHelper.bezier(starts.getFirst(), starts.getSecond(), controlPoint(true), controlPoint(false), t);
    }

    /** start + unit axis * handle length, at the first or the second end (the same at both ends). */
    private Vec3 controlPoint(boolean first) {
        if (control1 == null) {
            double handle = getHandleLength();
            control1 = starts.getFirst().add(axes.getFirst().normalize().scale(handle));
            control2 = starts.getSecond().add(axes.getSecond().normalize().scale(handle));
        }
        return first ? control1 : control2;
    }

    /**
     * Handle length of a circular arc through both ends: for a turn of angle a over chord c the radius is
     * c / (2 sin(a/2)) and the handle 4/3 tan(a/4) times the radius. Straight and S-shaped curves (no net turn)
     * get a third of the chord, which is also the limit of the arc rule as the turn goes to zero.
     */
    public float getHandleLength() {
        Vec3 end1 = starts.getFirst();
        Vec3 end2 = starts.getSecond();
        double chord = end1.distanceTo(end2);
        // Both axes point from their end into the curve, so the travel direction at the second end is -axis2.
        double cos = axes.getFirst().normalize().dot(axes.getSecond().normalize().scale(-1));
        double turn = Math.acos(Math.max(-1, Math.min(1, cos)));
        if (turn < 1.0e-4) {
            return (float) (chord / 3);
        }
        return (float) (4 / 3d * Math.tan(turn / 4) * chord / (2 * Math.sin(turn / 2)));
    }

    /** Parameters t_i (i = 0..count) where the arc length reaches i/count of the whole, from a fine chord table. */
    private float[] arcLengthTable(int count) {
        int samples = count * TABLE_SAMPLES_PER_SEGMENT;
        double[] cumulative = new double[samples + 1];
        Vec3 previous = pointAt(0);
        for (int k = 1; k <= samples; k++) {
            Vec3 point = pointAt((float) k / samples);
            cumulative[k] = cumulative[k - 1] + point.distanceTo(previous);
            previous = point;
        }
        float[] table = new float[count + 1];
        table[count] = 1;
        int k = 0;
        for (int i = 1; i < count; i++) {
            double target = cumulative[samples] * i / count;
            while (k < samples - 1 && cumulative[k + 1] < target) {
                k++;
            }
            double span = cumulative[k + 1] - cumulative[k];
            double within = span > 0 ? (target - cumulative[k]) / span : 0;
            table[i] = (float) ((k + within) / samples);
        }
        return table;
    }

    private static CompoundTag writeEnd(BlockPos pos, Vec3 start, Vec3 axis, Vec3 normal, BlockPos localTo) {
        CompoundTag end = new CompoundTag();
        end.putInt("X", pos.getX() - localTo.getX());
        end.putInt("Y", pos.getY() - localTo.getY());
        end.putInt("Z", pos.getZ() - localTo.getZ());
        writeVec(end, "Start", start.subtract(Vec3.atLowerCornerOf(localTo)));
        writeVec(end, "Axis", axis);
        writeVec(end, "Normal", normal);
        return end;
    }

    private static void writeVec(CompoundTag tag, String key, Vec3 v) {
        CompoundTag vec = new CompoundTag();
        vec.putDouble("X", v.x);
        vec.putDouble("Y", v.y);
        vec.putDouble("Z", v.z);
        tag.put(key, vec);
    }

    private static BlockPos readPos(CompoundTag end, BlockPos localTo) {
        return localTo.offset(end.getInt("X"), end.getInt("Y"), end.getInt("Z"));
    }

    private static Vec3 readVec(CompoundTag end, String key) {
        CompoundTag vec = end.getCompound(key);
        return new Vec3(vec.getDouble("X"), vec.getDouble("Y"), vec.getDouble("Z"));
    }

    private static <T> Couple<T> swap(Couple<T> couple) {
        return Couple.create(couple.getSecond(), couple.getFirst());
    }

    /** One sample of the curve as handed out by the iterator. */
    public static class Segment {
        public int index;
        public Vec3 position;
        public Vec3 derivative;
    }
}
