/*
 * Registers the curve centre beam as a standalone model, so the model loader bakes it whether or
 * not a block state refers to it.
 */
package dev.lorvivik.simulatedcoasters.client.track;

import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.client.event.ModelEvent;

/**
 * Standalone model of the beam along the centre of a coaster curve.
 */
@OnlyIn(Dist.CLIENT)
public final class CoasterTrackCenterBeamModel {
    /**
     * Standalone location: the model file itself, with no block-state variant.
     */
    private static final ModelResourceLocation MODEL = ModelResourceLocation.standalone(
        ResourceLocation.fromNamespaceAndPath("simulatedcoasters", "block/coaster_track_center_beam"));

    private CoasterTrackCenterBeamModel() {
    }

    public static void registerAdditional(ModelEvent.RegisterAdditional event) {
        event.register(MODEL);
    }
}
