// Stand-in for NeoForge's RegisterParticleProvidersEvent (net.neoforged.neoforge.client.event): sprite-set providers are kept by type.
package net.neoforged.neoforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterParticleProvidersEvent extends Event implements IModBusEvent {
    public final Map<ParticleType<?>, ParticleEngine.SpriteParticleRegistration<?>> spriteSets = new LinkedHashMap<>();

    public RegisterParticleProvidersEvent() {
    }

    public <T extends ParticleOptions> void registerSpriteSet(
            ParticleType<T> type, ParticleEngine.SpriteParticleRegistration<T> registration) {
        // Kept for the host to read, while NeoForge passes it straight to the particle engine's
        // register.
        spriteSets.put(type, registration);
    }
}
