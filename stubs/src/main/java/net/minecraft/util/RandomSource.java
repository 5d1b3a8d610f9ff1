// Stand-in for Minecraft's RandomSource (net.minecraft.util): a seeded random source.
package net.minecraft.util;

import net.minecraft.world.level.levelgen.LegacyRandomSource;

public interface RandomSource {
    static RandomSource create() {
        return new LegacyRandomSource(System.nanoTime());
    }

    static RandomSource create(long seed) {
        return new LegacyRandomSource(seed);
    }

    int nextInt(int bound);

    float nextFloat();
}
