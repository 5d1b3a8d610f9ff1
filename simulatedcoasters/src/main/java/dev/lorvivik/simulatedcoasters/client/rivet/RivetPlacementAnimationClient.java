/*
 * Plays a short drop-in outline for each rivet the server reports as placed. start records a
 * placement at age 0 in the shared static map. clientTick then ages every entry by one and redraws
 * its oriented box raised along its up axis, with the raise shrinking to nothing by the last tick.
 * Entries older than the duration have their outline cleared and are removed. Outline keys are the
 * prefix plus the placement's string form, and clearAll removes all of them along with the map.
 */
package dev.lorvivik.simulatedcoasters.client.rivet;

import dev.lorvivik.simulatedcoasters.client.track.OrientedBoxOutlineRenderer;
import dev.lorvivik.simulatedcoasters.rivet.RivetPlacement;

import java.util.HashMap;
import java.util.Map;

import net.createmod.catnip.outliner.Outliner;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.jetbrains.annotations.Nullable;

/** Freshly placed rivets: each outline is driven down flush from one rivet height above its face. */
@OnlyIn(Dist.CLIENT)
public final class RivetPlacementAnimationClient {
    private static final String KEY = "rivet_placement_animation_";
    private static final int DURATION_TICKS = 6;
    private static final Map<RivetPlacement.Resolved, Integer> AGES = new HashMap<>();

    private RivetPlacementAnimationClient() {
    }

    /** The server placed this rivet. */
    public static void start(RivetPlacement.Resolved placement) {
        // An equal placement started again has its age reset to 0 rather than getting a second
        // entry.
        AGES.put(placement, 0);
    }

    /** Called every client tick, with null while there is no client level. */
    public static void clientTick(@Nullable ClientLevel level) {
        if (level == null) {
            clearAll();
            return;
        }
        AGES.entrySet().removeIf(e -> {
            int age = e.getValue() + 1;
            e.setValue(age);
            // At age 7 the outline is cleared and the entry is removed in the same pass.
            if (age > DURATION_TICKS) {
                OrientedBoxOutlineRenderer.clear(Outliner.getInstance(), KEY + e.getKey());
                return true;
            }
            RivetPlacement.PreviewOutline box = RivetPlacement.previewOutline(e.getKey());
            // The raise is 2·halfUp·(6 − age)/6. The first tick draws at age 1, 5/6 of the box
            // height above rest; age 6 sits flush.
            Vec3 center = box.center().add(box.axisUp().scale(2 * box.halfUp() * (DURATION_TICKS - age) / DURATION_TICKS));
            OrientedBoxOutlineRenderer.show(Outliner.getInstance(), KEY + e.getKey(), center, box.axisRight(),
                    box.axisUp(), box.axisForward(), box.halfRight(), box.halfUp(), box.halfForward(), 0xFFFFFF);
            return false;
        });
    }

    /** Called when the client level unloads. */
    public static void clearAll() {
        // The outlines are cleared before the map is emptied, because their keys come from the
        // map's entries.
        AGES.keySet().forEach(placement -> OrientedBoxOutlineRenderer.clear(Outliner.getInstance(), KEY + placement));
        AGES.clear();
    }
}
