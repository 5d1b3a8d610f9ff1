// Stand-in for NeoForge's ServerTickEvent (net.neoforged.neoforge.event.tick): posted around each server tick.
package net.neoforged.neoforge.event.tick;

import net.neoforged.bus.api.Event;

public abstract class ServerTickEvent extends Event {
    protected ServerTickEvent() {
    }

    public static class Post extends ServerTickEvent {
        public Post() {
        }
    }
}
