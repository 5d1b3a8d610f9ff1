// Stand-in for Minecraft's per-tick sound (net.minecraft.client.resources.sounds.AbstractTickableSoundInstance): a sound that updates itself and can stop.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public abstract class AbstractTickableSoundInstance extends AbstractSoundInstance {
    private boolean stopped;

    protected AbstractTickableSoundInstance(SoundEvent soundEvent, SoundSource source, RandomSource random) {
        super(soundEvent, source, random);
    }

    public abstract void tick();

    protected final void stop() {
        stopped = true;
        looping = false;
    }
}
