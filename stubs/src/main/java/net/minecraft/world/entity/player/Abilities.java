// Stand-in for Minecraft's Abilities (net.minecraft.world.entity.player): a player's mode flags.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean instabuild;
}
