// Stand-in for FML's FMLEnvironment (net.neoforged.fml.loading): the physical side the game was started as.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    // Set by the host's ModLoader.load.
    public static Dist dist = Dist.DEDICATED_SERVER;

    private FMLEnvironment() {
    }
}
