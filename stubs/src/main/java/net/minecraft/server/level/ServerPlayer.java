// Stand-in for Minecraft's ServerPlayer (net.minecraft.server.level): the server side player.
package net.minecraft.server.level;

import net.minecraft.client.Minecraft;
import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

public class ServerPlayer extends Player {
    public ServerPlayer(ServerLevel level, String name) {
        super(level, name);
        // The inventory menu: broadcasting its changed slots reaches the local player's inventory in this one
        // process, as the game's slot packets would.
        containerMenu = new AbstractContainerMenu() {
            @Override
            public void broadcastChanges() {
                Player local = Minecraft.getInstance().player;
                if (local != null) {
                    sendChangedSlots(getInventory().items, local.getInventory().items);
                    sendChangedSlots(getInventory().offhand, local.getInventory().offhand);
                }
            }
        };
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    private static void sendChangedSlots(NonNullList<ItemStack> from, NonNullList<ItemStack> to) {
        for (int i = 0; i < from.size(); i++) {
            ItemStack stack = from.get(i);
            if (stack.getCount() != to.get(i).getCount() || !ItemStack.isSameItemSameComponents(stack, to.get(i))) {
                to.set(i, stack.copy());
            }
        }
    }
}
