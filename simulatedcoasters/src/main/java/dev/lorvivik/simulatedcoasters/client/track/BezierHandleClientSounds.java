package dev.lorvivik.simulatedcoasters.client.track;

import com.simibubi.create.AllSoundEvents;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Local, non-positional UI sounds for the client-side editing tools. Nothing is sent to the server.
 */
@OnlyIn(Dist.CLIENT)
public final class BezierHandleClientSounds {
    private static final float DENY_VOLUME = 1f;
    private static final float DENY_PITCH = 1f;

    private BezierHandleClientSounds() {
    }

    public static void playCreateUi(SoundEvent sound, float volume, float pitch) {
        // forUI takes the pitch before the volume.
        Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(sound, pitch, volume));
    }

    /** Create's deny sound, the same one its tools play on a refused action. */
    public static void playCreateDeny() {
        playCreateUi(AllSoundEvents.DENY.getMainEvent(), DENY_VOLUME, DENY_PITCH);
    }
}
