package dev.lorvivik.simulatedcoasters.client.cart;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Particle line between two bearing centres, previewing the chain link a click would make.
 */
@OnlyIn(Dist.CLIENT)
final class CoasterCartLinkPreviewParticles {
    /** One particle every half block along the span. */
    private static final double SPACING_BLOCKS = 0.5;

    private CoasterCartLinkPreviewParticles() {
    }

    static void spawnSpan(ClientLevel level, Vec3 fromWorld, Vec3 toWorld) {
        Vec3 span = toWorld.subtract(fromWorld);
        int steps = Math.max(1, (int) Math.ceil(span.length() / SPACING_BLOCKS));
        for (int i = 0; i <= steps; i++) {
            Vec3 p = fromWorld.add(span.scale((double) i / steps));
            level.addParticle(ParticleTypes.ELECTRIC_SPARK, p.x, p.y, p.z, 0.0, 0.0, 0.0);
        }
    }
}
