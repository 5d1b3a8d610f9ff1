package dev.lorvivik.simulatedcoasters;

import net.minecraft.client.Minecraft;

public final class PickInteractionGates {
    private PickInteractionGates() {
    }

    public static void clientTick(Minecraft mc) {
    }
}
