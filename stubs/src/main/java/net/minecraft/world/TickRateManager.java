// Stand-in for Minecraft's TickRateManager (net.minecraft.world): whether the game is frozen by /tick.
package net.minecraft.world;

public class TickRateManager {
    private boolean frozen;

    public void setFrozen(boolean frozen) {
        this.frozen = frozen;
    }

    public boolean runsNormally() {
        return !frozen;
    }
}
