/*
 * Starts and stops rail sounds on the client once per tick. It keeps at most one
 * CoasterCartRailSoundInstance per sound leader, built from the cache's sub-level and bearing plot
 * for that cart. Instances that the sound manager no longer reports active are replaced. Instances
 * whose cart vanished or stopped leading its train are stopped. With no sub-level container, every
 * sound is stopped and forgotten.
 */
package dev.lorvivik.simulatedcoasters.client.sound;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.BlockPos;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class CoasterCartRailSoundController {

    /**
     * Maps a leader cart's UUID to the instance it started. Entries persist across ticks and leave
     * only through the stop pass or stopAll.
     */
    private static final Map<
        UUID,
        CoasterCartRailSoundInstance> ACTIVE = new HashMap<>();

    private CoasterCartRailSoundController() {
    }

    public static void clientTick(ClientLevel level) {
        // Must run first so that leaders, bearings and sub-levels reflect the current tick before
        // they are read.
        CoasterCartRailSoundCache.beginClientTick(level);

        if (SubLevelContainer.getContainer(level) == null) {
            stopAll();
            return;
        }

        SoundManager sm = Minecraft.getInstance()
            .getSoundManager();
        // This is a live key set view of the cache map, refreshed by the call above.
        Set<UUID> cartIds = CoasterCartRailSoundCache.bearingPlotByCart()
            .keySet();

        for (UUID leaderId : CoasterCartRailSoundCache.soundLeaderIds()) {
            BlockPos bp = CoasterCartRailSoundCache.bearingPlotByCart()
                .get(leaderId);
            if (bp == null) {
                continue;
            }
            SubLevel sub = CoasterCartRailSoundCache.cartSubLevel(leaderId);
            if (sub == null || sub.isRemoved()) {
                continue;
            }
            // A leader that is already playing keeps its existing instance. It is not rebuilt even
            // if the bearing plot has changed; one the sound engine dropped is played afresh.
            CoasterCartRailSoundInstance playing = ACTIVE.get(leaderId);
            if (playing != null && sm.isActive(playing)) {
                continue;
            }
            CoasterCartRailSoundInstance snd = new CoasterCartRailSoundInstance(
                sub,
                bp
            );
            sm.play(snd);
            ACTIVE.put(leaderId, snd);
        }

        // Stop sounds for carts that are gone or no longer lead their train
        for (UUID id : new HashSet<>(ACTIVE.keySet())) {
            if (!cartIds.contains(id) || !CoasterCartRailSoundCache.isSoundLeader(id)) {
                CoasterCartRailSoundInstance rm = ACTIVE.remove(id);
                if (rm != null) {
                    sm.stop(rm);
                }
            }
        }
    }

    /**
     * Stops every tracked instance, then empties ACTIVE, so the next tick with a container starts
     * each leader's sound afresh.
     */
    private static void stopAll() {
        SoundManager sm = Minecraft.getInstance()
            .getSoundManager();
        for (CoasterCartRailSoundInstance snd : ACTIVE.values()) {
            sm.stop(snd);
        }
        ACTIVE.clear();
    }
}
