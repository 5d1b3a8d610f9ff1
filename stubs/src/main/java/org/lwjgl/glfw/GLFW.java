// Stand-in for LWJGL's GLFW binding (org.lwjgl.glfw): its native library needs a real window, so the keys and mouse
// buttons held down are plain state that a test sets.
package org.lwjgl.glfw;

import java.util.HashSet;
import java.util.Set;

public final class GLFW {
    public static final int GLFW_RELEASE = 0;
    public static final int GLFW_PRESS = 1;
    public static final int GLFW_MOUSE_BUTTON_RIGHT = 1;

    public static final Set<Integer> HELD_KEYS = new HashSet<>();
    public static final Set<Integer> HELD_MOUSE_BUTTONS = new HashSet<>();

    private GLFW() {
    }

    public static int glfwGetKey(long window, int key) {
        return HELD_KEYS.contains(key) ? GLFW_PRESS : GLFW_RELEASE;
    }

    public static int glfwGetMouseButton(long window, int button) {
        return HELD_MOUSE_BUTTONS.contains(button) ? GLFW_PRESS : GLFW_RELEASE;
    }
}
