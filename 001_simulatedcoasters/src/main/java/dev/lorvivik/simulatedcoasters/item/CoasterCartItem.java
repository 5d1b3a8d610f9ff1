package dev.lorvivik.simulatedcoasters.item;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/**
 * The coaster cart item. A stack can carry a pending link selection (the cart picked first for linking) in its
 * custom data; it is dropped when the player leaves the hotbar slot.
 */
public class CoasterCartItem extends Item {
    private static final String LINK_SELECTION_KEY = "CoasterCartLinkSelection";

    public CoasterCartItem(Item.Properties properties) {
        super(properties);
    }

    /** A marker without a readable cart UUID counts as no selection. */
    public static boolean hasLinkSelection(ItemStack stack) {
        CustomData data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        if (!data.contains(LINK_SELECTION_KEY)) {
            return false;
        }
        CompoundTag tag = data.copyTag();
        return tag.hasUUID(LINK_SELECTION_KEY);
    }

    /** Removes only this marker; other custom data on the stack stays. */
    public static void clearLinkSelection(ItemStack stack) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.remove(LINK_SELECTION_KEY));
    }
}
