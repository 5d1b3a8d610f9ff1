// Stand-in for Minecraft's client-side level (net.minecraft.client.multiplayer.ClientLevel): a client Level of one dimension.
package net.minecraft.client.multiplayer;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.TickRateManager;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private final TickRateManager tickRateManager = new TickRateManager();

    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension, true);
    }

    // The time the server last sent.
    public void setGameTime(long time) {
        gameTime = time;
    }

    public TickRateManager tickRateManager() {
        return tickRateManager;
    }
}
