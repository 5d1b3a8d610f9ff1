package dev.lorvivik.simulatedcoasters.ponder;

import dev.lorvivik.simulatedcoasters.SimulatedCoasters;

import net.createmod.ponder.api.registration.PonderPlugin;

/** The mod's Ponder entry; it adds no scenes or tags yet. */
public final class CoastersPonderPlugin implements PonderPlugin {
    @Override
    public String getModId() {
        return SimulatedCoasters.MODID;
    }
}
