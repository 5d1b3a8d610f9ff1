// Stand-in for Minecraft's ParticleTypes (net.minecraft.core.particles): the vanilla particles this project spawns.
package net.minecraft.core.particles;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

/**
 * Only three of the game's particle types exist here.
 */
public final class ParticleTypes {
    public static final ParticleType<BlockParticleOption> BLOCK =
            Registry.register(BuiltInRegistries.PARTICLE_TYPE, "block", new ParticleType<BlockParticleOption>(false) {
            });
    public static final SimpleParticleType POOF =
            Registry.register(BuiltInRegistries.PARTICLE_TYPE, "poof", new SimpleParticleType(false));

    public static final SimpleParticleType ELECTRIC_SPARK =
            Registry.register(BuiltInRegistries.PARTICLE_TYPE, "electric_spark", new SimpleParticleType(true));

    private ParticleTypes() {
    }
}
