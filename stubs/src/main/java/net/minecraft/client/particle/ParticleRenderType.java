// Stand-in for Minecraft's particle draw pass (net.minecraft.client.particle.ParticleRenderType): the passes as named constants.
package net.minecraft.client.particle;

public interface ParticleRenderType {
    ParticleRenderType PARTICLE_SHEET_OPAQUE = new ParticleRenderType() {
        @Override
        public String toString() {
            return "PARTICLE_SHEET_OPAQUE";
        }
    };
}
