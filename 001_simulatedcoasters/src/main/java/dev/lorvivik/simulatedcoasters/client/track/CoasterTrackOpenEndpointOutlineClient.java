package dev.lorvivik.simulatedcoasters.client.track;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.client.event.InputEvent;

import org.jetbrains.annotations.Nullable;

/**
 * While a first anchor is pending, finds and outlines the nearest anchorpoint with a free leg; the
 * use key connects to it without a block hit.
 */
@OnlyIn(Dist.CLIENT)
public final class CoasterTrackOpenEndpointOutlineClient {

    private CoasterTrackOpenEndpointOutlineClient() {
    }

    /** Null when no open anchor is in view. */
    @Nullable
    public static BlockPos resolveClosestOpenAnchor(Minecraft mc) {
        return null;
    }

    public static void onUseItemKey(InputEvent.InteractionKeyMappingTriggered event) {
    }
}
