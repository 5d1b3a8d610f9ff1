// Stand-in for Minecraft's Attributes (net.minecraft.world.entity.ai.attributes): the attributes this project reads.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Attributes {
    public static final Holder<Attribute> BLOCK_INTERACTION_RANGE =
            register("player.block_interaction_range", 4.5);

    private Attributes() {
    }

    private static Holder<Attribute> register(String id, double defaultValue) {
        // A plain Attribute, without the minimum and maximum of Minecraft's RangedAttribute.
        return Registry.registerForHolder(BuiltInRegistries.ATTRIBUTE, ResourceLocation.withDefaultNamespace(id),
                new Attribute("attribute.name." + id, defaultValue));
    }
}
