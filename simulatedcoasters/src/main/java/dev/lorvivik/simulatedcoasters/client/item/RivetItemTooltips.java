/*
 * Attaches Create's standard item-description tooltip to the rivet item by registering a
 * description modifier in Create's tooltip registry.
 */
package dev.lorvivik.simulatedcoasters.client.item;

import com.simibubi.create.foundation.item.ItemDescription;
import com.simibubi.create.foundation.item.TooltipModifier;

import dev.lorvivik.simulatedcoasters.SimulatedCoasters;

import net.createmod.catnip.lang.FontHelper;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Client-only tooltip hooks for the rivet item (Create description tooltip).
 */
@OnlyIn(Dist.CLIENT)
public final class RivetItemTooltips {

    private RivetItemTooltips() {
    }

    /**
     * Needs the rivet item already registered, because both the registry key and the modifier
     * resolve it through get().
     */
    public static void register() {
        TooltipModifier.REGISTRY.register(
            SimulatedCoasters.RIVET.get(),
            new ItemDescription.Modifier(SimulatedCoasters.RIVET.get(), FontHelper.Palette.STANDARD_CREATE));
    }
}
