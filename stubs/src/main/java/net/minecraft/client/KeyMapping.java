// Stand-in for Minecraft's key binding (net.minecraft.client.KeyMapping, with NeoForge's extra constructor): bound key, held state and queued clicks.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.LinkedHashMap;
import java.util.Map;

import net.neoforged.neoforge.client.settings.KeyConflictContext;

public class KeyMapping {
    private static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();

    private final String name;
    private final String category;
    private InputConstants.Key key;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.category = category;
        this.key = type.getOrCreate(keyCode);
        synchronized (ALL) {
            ALL.put(name, this);
        }
    }

    /**
     * The conflict context is dropped, unlike NeoForge, which keeps it to decide which bindings of
     * one key are active.
     */
    public KeyMapping(String name, KeyConflictContext keyConflictContext, InputConstants.Key key, String category) {
        this(name, key.getType(), key.getValue(), category);
    }

    public static void click(InputConstants.Key key) {
        if (key == InputConstants.UNKNOWN) {
            return;
        }
        synchronized (ALL) {
            for (KeyMapping mapping : ALL.values()) {
                if (mapping.key == key) {
                    ++mapping.clickCount;
                }
            }
        }
    }

    public String getName() {
        return name;
    }

    public InputConstants.Key getKey() {
        return key;
    }

    public void setKey(InputConstants.Key key) {
        this.key = key;
    }

    public boolean consumeClick() {
        if (clickCount == 0) {
            return false;
        }
        --clickCount;
        return true;
    }

    public boolean isDown() {
        return isDown;
    }

    public void setDown(boolean down) {
        this.isDown = down;
    }
}
