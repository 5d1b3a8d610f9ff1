// Stand-in for Minecraft's BuiltInRegistries (net.minecraft.core.registries): the built-in registries.
package net.minecraft.core.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;

// The registries themselves, and REGISTRY, the registry of registries (looked up by a registry key's location).
public final class BuiltInRegistries {
    public static final Registry<Registry<?>> REGISTRY =
            new MappedRegistry<>(ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("root")), null);
    public static final Registry<Block> BLOCK = create(Registries.BLOCK, "air");
    public static final Registry<Item> ITEM = create(Registries.ITEM, "air");
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = create(Registries.BLOCK_ENTITY_TYPE, null);
    public static final Registry<SoundEvent> SOUND_EVENT = create(Registries.SOUND_EVENT, null);
    public static final Registry<ParticleType<?>> PARTICLE_TYPE = create(Registries.PARTICLE_TYPE, null);
    public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE =
            create(Registries.DATA_COMPONENT_TYPE, null);
    public static final Registry<Attribute> ATTRIBUTE = create(Registries.ATTRIBUTE, null);

    static {
        // Fill the vanilla entries, so lookups by id work before anything else touched those classes.
        bootstrap(Blocks.AIR, Items.AIR, SoundEvents.WOOL_PLACE, ParticleTypes.POOF, DataComponents.CUSTOM_DATA,
                Attributes.BLOCK_INTERACTION_RANGE);
    }

    private BuiltInRegistries() {
    }

    /**
     * Empty: evaluating the arguments only loads those classes, where the game's bootstrap also
     * validates and freezes the registries.
     */
    private static void bootstrap(Object... loaded) {
    }

    private static <T> Registry<T> create(ResourceKey<Registry<T>> key, String defaultPath) {
        Registry<T> r = new MappedRegistry<>(key,
                defaultPath == null ? null : ResourceLocation.withDefaultNamespace(defaultPath));
        REGISTRY.registerValue(key.location(), r);
        return r;
    }
}
