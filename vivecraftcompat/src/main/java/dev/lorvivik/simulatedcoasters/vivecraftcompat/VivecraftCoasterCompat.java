/*
 * Declares the mod entry point and the mod id shared by its event subscribers.
 */
package dev.lorvivik.simulatedcoasters.vivecraftcompat;

import net.neoforged.fml.common.Mod;

@Mod(VivecraftCoasterCompat.MODID)
public class VivecraftCoasterCompat {

    public static final String MODID = "vivecraftcoastercompat";

}
