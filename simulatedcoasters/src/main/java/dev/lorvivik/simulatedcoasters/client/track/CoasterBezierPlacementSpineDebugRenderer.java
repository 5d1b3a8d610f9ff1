package dev.lorvivik.simulatedcoasters.client.track;

import dev.lorvivik.simulatedcoasters.client.track.graph.CoasterPathGraphManagerClient;
import dev.lorvivik.simulatedcoasters.track.graph.CoasterPathEdge;
import dev.lorvivik.simulatedcoasters.track.graph.CoasterPathGraphDebugRenderer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * F3-only debug lines along the placement spine of coaster curves, refreshed every tick.
 */
@OnlyIn(Dist.CLIENT)
public final class CoasterBezierPlacementSpineDebugRenderer {
    private static final int SPINE_COLOR = 0xFFAA00;
    /** A curve is in view when one of its ends is within 64 blocks of the player's eyes. */
    private static final double VIEW_DISTANCE_SQ = 64 * 64;

    private CoasterBezierPlacementSpineDebugRenderer() {
    }

    public static void render(Minecraft mc, Level level) {
        if (mc.player == null || !(level instanceof ClientLevel clientLevel)) {
            return;
        }
        Vec3 eye = mc.player.getEyePosition();
        for (CoasterPathEdge edge : CoasterPathGraphManagerClient.get(clientLevel).edges()) {
            if (edge.curve().starts.getFirst().distanceToSqr(eye) < VIEW_DISTANCE_SQ
                    || edge.curve().starts.getSecond().distanceToSqr(eye) < VIEW_DISTANCE_SQ) {
                CoasterPathGraphDebugRenderer.showSpine("coaster_placement_spine", edge, SPINE_COLOR);
            }
        }
    }
}
