// Stand-in for Minecraft's frame timing (net.minecraft.client.DeltaTracker): the partial tick of the frame.
package net.minecraft.client;

public interface DeltaTracker {
    float getGameTimeDeltaPartialTick(boolean runsNormally);

    // Ticks of real time since the last frame; the stand-in draws one frame per tick.
    default float getRealtimeDeltaTicks() {
        return 1.0F;
    }
}
