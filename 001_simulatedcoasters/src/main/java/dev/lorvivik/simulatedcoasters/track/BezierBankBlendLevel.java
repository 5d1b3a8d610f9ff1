package dev.lorvivik.simulatedcoasters.track;

import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * The level whose anchors' banks rail frames blend. Anchors are not banked in this version, so no
 * level is needed and none is handed out (which also keeps client classes out of this package).
 */
public final class BezierBankBlendLevel {
    private BezierBankBlendLevel() {
    }

    @Nullable
    public static Level tryGetClientLevel() {
        return null;
    }
}
