// Stand-in for Catnip's AnimationTickHolder (net.createmod.catnip.animation): the partial tick, settable by a host or test.
package net.createmod.catnip.animation;

import net.minecraft.world.level.Level;

public final class AnimationTickHolder {
    public static float partialTicks;

    private AnimationTickHolder() {
    }

    public static float getPartialTicks(Level level) {
        return partialTicks;
    }
}
