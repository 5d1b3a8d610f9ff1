// Stand-in for Create's TooltipModifier (com.simibubi.create.foundation.item): tooltip additions attached to items.
package com.simibubi.create.foundation.item;

import com.simibubi.create.foundation.utility.AttachedRegistry;

import net.minecraft.world.item.Item;

public interface TooltipModifier {
    AttachedRegistry<Item, TooltipModifier> REGISTRY = new AttachedRegistry<>();
}
