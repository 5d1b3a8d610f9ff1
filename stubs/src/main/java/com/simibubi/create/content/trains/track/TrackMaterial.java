// Stand-in for Create's TrackMaterial (com.simibubi.create.content.trains.track): a track kind identified by its id.
package com.simibubi.create.content.trains.track;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;

public class TrackMaterial {
    private static final Map<ResourceLocation, TrackMaterial> BY_ID = new HashMap<>();

    public static final TrackMaterial ANDESITE =
        new TrackMaterial(ResourceLocation.fromNamespaceAndPath("create", "andesite"));

    public final ResourceLocation id;

    public TrackMaterial(ResourceLocation id) {
        this.id = id;
        BY_ID.put(id, this);
    }

    /** The material with this id; an id not seen yet (its owner not loaded) gets a material of its own. */
    static TrackMaterial byId(ResourceLocation id) {
        TrackMaterial known = BY_ID.get(id);
        return known != null ? known : new TrackMaterial(id);
    }

    /** The material of a track block's item, or ANDESITE for any other item. */
    public static TrackMaterial fromItem(Item item) {
        if (item instanceof BlockItem blockItem && blockItem.getBlock() instanceof TrackBlock track) {
            return track.getMaterial();
        }
        return ANDESITE;
    }
}
