// Stand-in for Minecraft's MouseHandler (net.minecraft.client): moves add up until the frame turns the player by them,
// one to one as at the default sensitivity.
package net.minecraft.client;

public class MouseHandler {
    private final Minecraft minecraft;
    private double accumulatedDX;
    private double accumulatedDY;

    public MouseHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    // The device: the mouse moved.
    public void onMove(double dx, double dy) {
        accumulatedDX += dx;
        accumulatedDY += dy;
    }

    // Only while the mouse is grabbed, that is with no screen open.
    public void turnPlayer() {
        if (minecraft.player != null && minecraft.screen == null) {
            minecraft.player.turn(accumulatedDX, accumulatedDY);
        }
        accumulatedDX = 0;
        accumulatedDY = 0;
    }
}
