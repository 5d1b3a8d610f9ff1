// Stand-in for Minecraft's AbstractContainerMenu (net.minecraft.world.inventory): the open container.
package net.minecraft.world.inventory;

// The open container; syncing its slots to the client is not simulated.
public abstract class AbstractContainerMenu {
    public void broadcastChanges() {
    }
}
