// Stand-in for Mojang's game window (com.mojang.blaze3d.platform.Window): a fixed size at GUI scale 1, no native window.
package com.mojang.blaze3d.platform;

public class Window {
    private final int width;
    private final int height;

    public Window(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public long getWindow() {
        return 0L;
    }

    public int getGuiScaledWidth() {
        return width;
    }

    public int getGuiScaledHeight() {
        return height;
    }
}
