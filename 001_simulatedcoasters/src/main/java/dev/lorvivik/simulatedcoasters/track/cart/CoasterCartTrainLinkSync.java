package dev.lorvivik.simulatedcoasters.track.cart;

import java.util.UUID;

/**
 * Server-to-client sync of a cart's train links.
 */
public final class CoasterCartTrainLinkSync {

    private CoasterCartTrainLinkSync() {
    }

    /** One coupling of a cart: the partner cart and the distance between the two bearing centres, in blocks. */
    public record LinkEntry(UUID partnerId, double centerDistance) {
    }
}
