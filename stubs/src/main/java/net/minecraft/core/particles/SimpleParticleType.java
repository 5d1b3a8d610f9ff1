// Stand-in for Minecraft's SimpleParticleType (net.minecraft.core.particles): a particle without parameters.
package net.minecraft.core.particles;

// A particle type without parameters, which is its own options.
public class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {
    public SimpleParticleType(boolean overrideLimiter) {
        super(overrideLimiter);
    }

    @Override
    public SimpleParticleType getType() {
        return this;
    }
}
