package dev.lorvivik.simulatedcoasters.item;

import java.util.UUID;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

import org.jetbrains.annotations.Nullable;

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
        return readLinkSelection(stack) != null;
    }

    @Nullable
    public static UUID readLinkSelection(ItemStack stack) {
        CustomData data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        if (!data.contains(LINK_SELECTION_KEY)) {
            return null;
        }
        CompoundTag tag = data.copyTag();
        return tag.hasUUID(LINK_SELECTION_KEY) ? tag.getUUID(LINK_SELECTION_KEY) : null;
    }

    /** Removes only this marker; other custom data on the stack stays. */
    public static void clearLinkSelection(ItemStack stack) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.remove(LINK_SELECTION_KEY));
    }
}
