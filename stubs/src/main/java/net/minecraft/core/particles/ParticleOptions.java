// Stand-in for Minecraft's ParticleOptions (net.minecraft.core.particles): a particle type with its parameters.
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
}
