package dev.lorvivik.simulatedcoasters.balloon;

import java.util.UUID;

/** String physics between a balloon and its host. */
public final class BalloonTetherController {
    private BalloonTetherController() {
    }

    /** No tethers are simulated yet, so there is nothing to drop. */
    public static void unregister(UUID balloonSubLevelId) {
    }
}
