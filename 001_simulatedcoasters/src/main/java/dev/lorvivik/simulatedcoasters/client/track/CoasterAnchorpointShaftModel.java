package dev.lorvivik.simulatedcoasters.client.track;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * The shaft model drawn on chain-lift anchorpoints.
 */
@OnlyIn(Dist.CLIENT)
public final class CoasterAnchorpointShaftModel {

    private CoasterAnchorpointShaftModel() {
    }

    /** One-time client setup, run from the client setup work queue. */
    public static void registerClientInit() {
    }
}
