// Stand-in for Catnip's Outliner (net.createmod.catnip.outliner): live outlines kept in a map by key; nothing is drawn.
package net.createmod.catnip.outliner;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Outliner {
    private static final Outliner INSTANCE = new Outliner();

    /** Every outline shown and not yet removed, by the key it was shown under. */
    public final Map<Object, Outline> outlines = new LinkedHashMap<>();

    public static Outliner getInstance() {
        return INSTANCE;
    }

    public Outline.OutlineParams showLine(Object slot, Vec3 start, Vec3 end) {
        LineOutline line = outlines.get(slot) instanceof LineOutline existing ? existing : new LineOutline();
        outlines.put(slot, line.set(start, end));
        return line.getParams();
    }

    public Outline.OutlineParams showAABB(Object slot, AABB bb) {
        AABBOutline box;
        if (outlines.get(slot) instanceof AABBOutline existing) {
            existing.bb = bb;
            box = existing;
        } else {
            box = new AABBOutline(bb);
        }
        outlines.put(slot, box);
        return box.getParams();
    }

    public void remove(Object slot) {
        outlines.remove(slot);
    }
}
