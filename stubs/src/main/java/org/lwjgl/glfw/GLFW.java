// Stand-in for LWJGL's GLFW binding (org.lwjgl.glfw.GLFW): key and mouse button state of the game window. The real binding needs a native window and device, which are not here, so a host or test holds keys and buttons down.
package org.lwjgl.glfw;

import java.util.HashSet;
import java.util.Set;

public final class GLFW {
    public static final int GLFW_RELEASE = 0;
    public static final int GLFW_PRESS = 1;
    public static final int GLFW_MOUSE_BUTTON_RIGHT = 1;

    /** Key codes held down. */
    public static final Set<Integer> heldKeys = new HashSet<>();
    /** Mouse buttons held down. */
    public static final Set<Integer> heldMouseButtons = new HashSet<>();

    private GLFW() {
    }

    public static int glfwGetKey(long window, int key) {
        return heldKeys.contains(key) ? GLFW_PRESS : GLFW_RELEASE;
    }

    public static int glfwGetMouseButton(long window, int button) {
        return heldMouseButtons.contains(button) ? GLFW_PRESS : GLFW_RELEASE;
    }
}
