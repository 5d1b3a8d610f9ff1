package dev.lorvivik.simulatedcoasters.client.rivet;

import dev.lorvivik.simulatedcoasters.client.track.OrientedBoxOutlineRenderer;
import dev.lorvivik.simulatedcoasters.rivet.RivetPlacement;

import java.util.ArrayList;
import java.util.List;

import net.createmod.catnip.outliner.Outliner;
import net.minecraft.client.multiplayer.ClientLevel;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.jetbrains.annotations.Nullable;

/** Client animation of freshly placed rivets: each outline is driven from one height above its face down flush. */
@OnlyIn(Dist.CLIENT)
public final class RivetPlacementAnimationClient {
    private static final int DURATION_TICKS = 6;
    private static final int COLOR = 0xFFFFFF;
    private static final List<Animation> ACTIVE = new ArrayList<>();
    private static int nextId;

    private RivetPlacementAnimationClient() {
    }

    private static final class Animation {
        final String key = "rivet_placement_animation_" + nextId++;
        final RivetPlacement.Resolved placement;
        int age;

        Animation(RivetPlacement.Resolved placement) {
            this.placement = placement;
        }
    }

    /** A rivet was placed in the client level. */
    public static void start(RivetPlacement.Resolved placement) {
        ACTIVE.add(new Animation(placement));
    }

    /** Called every client tick, with null while there is no client level. */
    public static void clientTick(@Nullable ClientLevel level) {
        if (level == null) {
            clearAll();
            return;
        }
        Outliner outliner = Outliner.getInstance();
        ACTIVE.removeIf(a -> {
            if (++a.age > DURATION_TICKS) {
                OrientedBoxOutlineRenderer.clear(outliner, a.key);
                return true;
            }
            RivetPlacement.PreviewOutline box = RivetPlacement.previewOutline(a.placement);
            double lift = 2 * box.halfUp() * (DURATION_TICKS - a.age) / DURATION_TICKS;
            OrientedBoxOutlineRenderer.show(outliner, a.key, box.center().add(box.axisUp().scale(lift)), box.axisRight(),
                    box.axisUp(), box.axisForward(), box.halfRight(), box.halfUp(), box.halfForward(), COLOR);
            return false;
        });
    }

    /** Called when the client level unloads. */
    public static void clearAll() {
        ACTIVE.forEach(a -> OrientedBoxOutlineRenderer.clear(Outliner.getInstance(), a.key));
        ACTIVE.clear();
    }
}
