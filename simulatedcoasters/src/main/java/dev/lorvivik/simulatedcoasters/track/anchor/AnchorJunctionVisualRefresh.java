package dev.lorvivik.simulatedcoasters.track.anchor;

import dev.engine_room.flywheel.lib.visualization.VisualizationHelper;
import dev.lorvivik.simulatedcoasters.client.track.graph.CoasterPathGraphManagerClient;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Refresh of what is drawn from anchors after their legs change on the client: the anchors are queued as their block
 * updates arrive and handed once, after the tick, to Flywheel (their visuals rebuild the rails) and to the client path
 * graph that the track views read.
 */
public final class AnchorJunctionVisualRefresh {
    private static final Set<BlockPos> QUEUED = new LinkedHashSet<>();

    private AnchorJunctionVisualRefresh() {
    }

    /** Called when an anchor's legs are loaded; only a client level's anchors are queued. */
    public static void queue(@Nullable Level level, BlockPos anchor) {
        if (level != null && level.isClientSide()) {
            QUEUED.add(anchor);
        }
    }

    public static void clientTickPost(Level level) {
        if (!QUEUED.isEmpty()) {
            for (BlockPos anchor : QUEUED) {
                if (level.getBlockEntity(anchor) instanceof CoasterAnchorpointBlockEntity be) {
                    VisualizationHelper.queueUpdate(be);
                }
            }
            CoasterPathGraphManagerClient.anchorsChanged(level, QUEUED);
            QUEUED.clear();
        }
    }
}
