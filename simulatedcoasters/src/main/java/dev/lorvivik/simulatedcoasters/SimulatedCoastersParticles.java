/*
 * Registers the mod's one particle type, the track snap spark, through a NeoForge deferred
 * register under the mod id. The holder resolves only after the register has been added to the mod
 * event bus.
 */
package dev.lorvivik.simulatedcoasters;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class SimulatedCoastersParticles {
    public static final DeferredRegister<ParticleType<?>> PARTICLE_TYPES =
            DeferredRegister.create(Registries.PARTICLE_TYPE, SimulatedCoasters.MODID);

    /**
     * The false argument leaves the client's usual particle limiter in force for these sparks.
     */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> TRACK_SNAP_SPARK =
            PARTICLE_TYPES.register("track_snap_spark", () -> new SimpleParticleType(false));

    private SimulatedCoastersParticles() {
    }
}
