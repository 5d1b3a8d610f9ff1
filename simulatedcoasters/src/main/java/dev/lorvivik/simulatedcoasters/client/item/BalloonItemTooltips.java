package dev.lorvivik.simulatedcoasters.client.item;

import com.simibubi.create.foundation.item.ItemDescription;
import com.simibubi.create.foundation.item.TooltipModifier;

import dev.lorvivik.simulatedcoasters.SimulatedCoasters;

import net.createmod.catnip.lang.FontHelper;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Client-only tooltip hooks for the red balloon item (Create description tooltip).
 */
@OnlyIn(Dist.CLIENT)
public final class BalloonItemTooltips {

    private BalloonItemTooltips() {
    }

    /**
     * Gives the red balloon item Create's standard description tooltip in the STANDARD_CREATE
     * palette. Like the rivet's, it must run after the item registry entry is available.
     */
    public static void register() {
        TooltipModifier.REGISTRY.register(
            SimulatedCoasters.RED_BALLOON.get(),
            new ItemDescription.Modifier(SimulatedCoasters.RED_BALLOON.get(), FontHelper.Palette.STANDARD_CREATE));
    }
}
