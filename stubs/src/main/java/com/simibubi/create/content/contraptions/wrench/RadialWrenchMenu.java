// Stand-in for Create's RadialWrenchMenu (com.simibubi.create.content.contraptions.wrench): blocks the wrench menu ignores.
package com.simibubi.create.content.contraptions.wrench;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public final class RadialWrenchMenu {
    public static final Set<ResourceLocation> BLOCK_BLACKLIST = new HashSet<>();

    private RadialWrenchMenu() {
    }

    public static void registerBlacklistedBlock(ResourceLocation id) {
        BLOCK_BLACKLIST.add(id);
    }
}
