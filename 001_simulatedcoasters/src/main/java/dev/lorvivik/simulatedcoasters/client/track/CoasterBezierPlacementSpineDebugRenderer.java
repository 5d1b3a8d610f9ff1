package dev.lorvivik.simulatedcoasters.client.track;

import net.minecraft.client.Minecraft;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * F3-only debug lines along the placement spine of coaster curves, refreshed every tick.
 */
@OnlyIn(Dist.CLIENT)
public final class CoasterBezierPlacementSpineDebugRenderer {

    private CoasterBezierPlacementSpineDebugRenderer() {
    }

    public static void render(Minecraft mc, Level level) {
    }
}
