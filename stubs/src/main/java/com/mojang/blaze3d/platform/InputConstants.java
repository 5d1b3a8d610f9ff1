// Stand-in for Mojang's input key table (com.mojang.blaze3d.platform.InputConstants): key codes and key identities, no GLFW.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.chat.Component;

public class InputConstants {
    public static final int KEY_TAB = 258;
    public static final int MOUSE_BUTTON_LEFT = 0;
    public static final int MOUSE_BUTTON_RIGHT = 1;
    public static final Key UNKNOWN = Type.KEYSYM.getOrCreate(-1);

    public static Key getKey(int keyCode, int scanCode) {
        return keyCode == -1 ? Type.SCANCODE.getOrCreate(scanCode) : Type.KEYSYM.getOrCreate(keyCode);
    }

    public enum Type {
        KEYSYM("key.keyboard"),
        SCANCODE("scancode"),
        MOUSE("key.mouse");

        private final String prefix;
        private final Map<Integer, Key> keys = new HashMap<>();

        Type(String prefix) {
            this.prefix = prefix;
        }

        public Key getOrCreate(int value) {
            synchronized (keys) {
                return keys.computeIfAbsent(value, v -> new Key(this, v));
            }
        }
    }

    public static final class Key {
        private final Type type;
        private final int value;
        private final String displayName;

        private Key(Type type, int value) {
            this.type = type;
            this.value = value;
            if (value == -1) {
                displayName = "Not Bound";
            } else if (type == Type.MOUSE) {
                displayName = value == 0 ? "Left Button" : value == 1 ? "Right Button" : value == 2 ? "Middle Button" : "Button " + (value + 1);
            } else if (type == Type.KEYSYM && value == KEY_TAB) {
                displayName = "Tab";
            } else if (type == Type.KEYSYM && value >= 32 && value <= 96) {
                displayName = String.valueOf((char) value);
            } else {
                displayName = type.prefix + "." + value;
            }
        }

        public Type getType() {
            return type;
        }

        public int getValue() {
            return value;
        }

        /**
         * Always gives literal text from the fixed names above, whereas the real class gives
         * translatable names or GLFW key names.
         */
        public Component getDisplayName() {
            return Component.literal(displayName);
        }
    }
}
