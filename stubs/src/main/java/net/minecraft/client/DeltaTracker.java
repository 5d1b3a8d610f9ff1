// Stand-in for Minecraft's frame timing (net.minecraft.client.DeltaTracker): the partial tick of the frame.
package net.minecraft.client;

public interface DeltaTracker {
    float getGameTimeDeltaPartialTick(boolean runsNormally);
}
