// Stand-in for Minecraft's sound manager (net.minecraft.client.sounds.SoundManager): a sink that records played and stopped sounds; one played and not stopped is active.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    public final List<SoundInstance> played = new ArrayList<>();
    public final List<SoundInstance> stopped = new ArrayList<>();

    public void play(SoundInstance sound) {
        played.add(sound);
    }

    public void stop(SoundInstance sound) {
        stopped.add(sound);
    }

    public boolean isActive(SoundInstance sound) {
        return played.contains(sound) && !stopped.contains(sound);
    }
}
