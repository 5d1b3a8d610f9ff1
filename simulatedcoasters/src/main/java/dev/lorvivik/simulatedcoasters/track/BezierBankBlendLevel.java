package dev.lorvivik.simulatedcoasters.track;

import net.minecraft.client.Minecraft;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;

import org.jetbrains.annotations.Nullable;

/**
 * The level whose anchors' banks rail frames blend: the client level on the physical client, else
 * none. Client classes are reached only through the holder below, so a dedicated server never
 * loads them.
 */
public final class BezierBankBlendLevel {
    private BezierBankBlendLevel() {
    }

    @Nullable
    public static Level tryGetClientLevel() {
        return FMLEnvironment.dist == Dist.CLIENT ? ClientLevelHolder.level() : null;
    }

    private static final class ClientLevelHolder {
        static Level level() {
            return Minecraft.getInstance().level;
        }
    }
}
