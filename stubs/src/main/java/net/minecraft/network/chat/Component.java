// Stand-in for Minecraft's Component (net.minecraft.network.chat): a text component and its factories.
package net.minecraft.network.chat;

/**
 * Only plain-text and translatable factories exist here, unlike the game's Component.
 */
public interface Component {
    String getString();

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent empty() {
        return literal("");
    }

    static MutableComponent translatable(String key) {
        return new MutableComponent(null, key, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }
}
