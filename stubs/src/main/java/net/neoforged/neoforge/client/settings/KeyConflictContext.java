// Stand-in for NeoForge's KeyConflictContext (net.neoforged.neoforge.client.settings): where a key mapping is active.
package net.neoforged.neoforge.client.settings;

public enum KeyConflictContext {
    IN_GAME
}
