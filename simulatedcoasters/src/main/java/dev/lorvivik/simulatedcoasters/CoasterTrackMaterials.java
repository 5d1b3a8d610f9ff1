package dev.lorvivik.simulatedcoasters;

import com.simibubi.create.content.trains.track.TrackMaterial;

import net.minecraft.resources.ResourceLocation;

public final class CoasterTrackMaterials {
    /** Every "is this coaster track" test compares against this id. */
    public static final TrackMaterial COASTER =
            new TrackMaterial(ResourceLocation.fromNamespaceAndPath(SimulatedCoasters.MODID, "coaster"));

    private CoasterTrackMaterials() {
    }
}
