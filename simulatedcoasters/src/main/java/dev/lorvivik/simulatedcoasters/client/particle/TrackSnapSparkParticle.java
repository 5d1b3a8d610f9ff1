/*
 * Draws a brief spark that falls and plays through its sprite frames. Provider builds each spark
 * with the one sprite set it was given, keeping the caller's velocity. The particle picks its
 * frame from its age once at construction and again after every tick, so the whole animation fits
 * its 6 to 9 tick life. It renders on the opaque sheet at full brightness, whatever the light
 * where it is.
 */
package dev.lorvivik.simulatedcoasters.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.core.particles.SimpleParticleType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/** A short, full-bright spark that falls and runs through its sprite frames as it ages. */
@OnlyIn(Dist.CLIENT)
public class TrackSnapSparkParticle extends TextureSheetParticle {
    private final SpriteSet sprites;

    private TrackSnapSparkParticle(ClientLevel level, double x, double y, double z,
                                   double xSpeed, double ySpeed, double zSpeed, SpriteSet sprites) {
        super(level, x, y, z);
        this.sprites = sprites;
        // The given speed is kept as is, without the random jitter of the base constructor.
        this.xd = xSpeed;
        this.yd = ySpeed;
        this.zd = zSpeed;
        // 6 plus a value from 0 to 3 gives 6 to 9 ticks; a shorter life steps through the frames
        // faster, since the frame comes from age over lifetime.
        this.lifetime = 6 + this.random.nextInt(4);
        this.gravity = 0.6F;
        // Sets a frame before the first tick, so the spark has a sprite from its first render.
        setSpriteFromAge(sprites);
    }

    @Override
    public void tick() {
        super.tick();
        // Runs after the base tick has moved the spark and advanced its age, so the frame matches
        // the new age.
        setSpriteFromAge(sprites);
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_OPAQUE;
    }

    @Override
    protected int getLightColor(float partialTick) {
        // Sparks glow: full block and sky light.
        return LightTexture.FULL_BRIGHT;
    }

    @OnlyIn(Dist.CLIENT)
    public static class Provider implements ParticleProvider<SimpleParticleType> {
        /**
         * Every spark this provider creates uses this same sprite set.
         */
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                                       double xSpeed, double ySpeed, double zSpeed) {
            return new TrackSnapSparkParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, sprites);
        }
    }
}
