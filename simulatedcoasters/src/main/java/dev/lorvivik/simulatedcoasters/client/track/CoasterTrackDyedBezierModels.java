package dev.lorvivik.simulatedcoasters.client.track;

import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.DyeColor;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.client.event.ModelEvent;

/**
 * Standalone rail models of dyed coaster curves, one per dye colour.
 */
@OnlyIn(Dist.CLIENT)
public final class CoasterTrackDyedBezierModels {

    private CoasterTrackDyedBezierModels() {
    }

    public static void registerAdditional(ModelEvent.RegisterAdditional event) {
        for (DyeColor color : DyeColor.values()) {
            event.register(ModelResourceLocation.standalone(railModel(color)));
        }
    }

    /** The rail model a curve dyed this colour is drawn with. */
    public static ResourceLocation railModel(DyeColor color) {
        return ResourceLocation.fromNamespaceAndPath("simulatedcoasters", "block/coaster_track_rail_" + color.getName());
    }
}
