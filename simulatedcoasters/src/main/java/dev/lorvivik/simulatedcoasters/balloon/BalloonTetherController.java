package dev.lorvivik.simulatedcoasters.balloon;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** The strings between balloons and their hosts; Sable simulates them, this keeps which slot each is tied to. */
public final class BalloonTetherController {
    private static final Map<UUID, BalloonHostKey> TETHERS = new ConcurrentHashMap<>();

    private BalloonTetherController() {
    }

    static void register(UUID balloonSubLevelId, BalloonHostKey host) {
        TETHERS.put(balloonSubLevelId, host);
    }

    public static void unregister(UUID balloonSubLevelId) {
        TETHERS.remove(balloonSubLevelId);
    }
}
