// Stand-in for NeoForge's RegisterKeyMappingsEvent (net.neoforged.neoforge.client.event): the key mappings registered are kept.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterKeyMappingsEvent extends Event implements IModBusEvent {
    public final List<KeyMapping> keyMappings = new ArrayList<>();

    public RegisterKeyMappingsEvent() {
    }

    public void register(KeyMapping key) {
        // Kept in this list only, not added to the game options' key mappings.
        keyMappings.add(key);
    }
}
