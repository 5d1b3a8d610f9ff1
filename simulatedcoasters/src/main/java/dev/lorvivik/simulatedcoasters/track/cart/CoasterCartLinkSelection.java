package dev.lorvivik.simulatedcoasters.track.cart;

import java.util.UUID;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

import org.jetbrains.annotations.Nullable;

/**
 * The first end of a chain link: the UUID of the cart clicked first, kept in the chain stack's custom data.
 */
public final class CoasterCartLinkSelection {
    private static final String LINK_TARGET_KEY = "CoasterCartLinkTarget";

    private CoasterCartLinkSelection() {
    }

    /** True only when a cart UUID can actually be read back, so a malformed marker counts as none. */
    public static boolean hasLinkTarget(ItemStack stack) {
        return readLinkTarget(stack) != null;
    }

    @Nullable
    public static UUID readLinkTarget(ItemStack stack) {
        CustomData data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        if (!data.contains(LINK_TARGET_KEY)) {
            return null;
        }
        CompoundTag tag = data.copyTag();
        return tag.hasUUID(LINK_TARGET_KEY) ? tag.getUUID(LINK_TARGET_KEY) : null;
    }

    public static void setLinkTarget(ItemStack stack, UUID cartId) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putUUID(LINK_TARGET_KEY, cartId));
    }

    /** Removes only this marker; other custom data on the stack stays, and an emptied component is dropped. */
    public static void clearLinkTarget(ItemStack stack) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.remove(LINK_TARGET_KEY));
    }
}
