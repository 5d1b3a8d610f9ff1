// Stand-in for Minecraft's client game-mode controller (net.minecraft.client.multiplayer.MultiPlayerGameMode): the local player's game type.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.GameType;

public class MultiPlayerGameMode {
    private GameType localPlayerMode = GameType.SURVIVAL;

    public GameType getPlayerMode() {
        return localPlayerMode;
    }

    public boolean canHurtPlayer() {
        return localPlayerMode == GameType.SURVIVAL || localPlayerMode == GameType.ADVENTURE;
    }
}
