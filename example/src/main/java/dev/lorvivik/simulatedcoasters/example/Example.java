/*
 * Loads the client-side mods, starts a single-player world and runs five client ticks, then prints
 * a report to standard output. The report lists every loaded mod id, this mod's own blocks, block
 * entity types, items, sounds and particle types, the server-bound payload types, and what each
 * recorded registration event collected. Registry listing goes through print, which keeps only ids
 * in the simulatedcoasters namespace. The last line reads the client level, player and open screen
 * after the ticks.
 */
package dev.lorvivik.simulatedcoasters.example;

import net.minecraft.client.Minecraft;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** Starts both mods in the stand-in host, opens a single-player world, ticks it and prints what loaded. */
public final class Example {
    private Example() {
    }

    public static void main(String[] args) {
        // Mod loading comes first, so the registries, payload table and recorded events read below
        // are filled before the report is printed.
        ModLoader.load(Dist.CLIENT);
        Minecraft mc = Minecraft.getInstance();
        mc.startSingleplayer();
        // The bound of 5 is also written as a literal in the final line; change both together.
        for (int i = 0; i < 5; i++) {
            mc.runTick();
        }
        for (ModContainer mod : ModList.get().getSortedMods()) {
            System.out.println("mod: " + mod.getModId());
        }
        print("block", BuiltInRegistries.BLOCK);
        print("block entity", BuiltInRegistries.BLOCK_ENTITY_TYPE);
        print("item", BuiltInRegistries.ITEM);
        print("sound", BuiltInRegistries.SOUND_EVENT);
        print("particle", BuiltInRegistries.PARTICLE_TYPE);
        PayloadRegistrar.TO_SERVER.keySet().forEach(type -> System.out.println("payload to server: " + type.id()));
        // Each recorded event is matched by type; events of any other type are skipped, and
        // several events of one type would each be printed.
        for (Object event : ModLoader.POSTED_EVENTS) {
            if (event instanceof EntityRenderersEvent.RegisterRenderers renderers) {
                renderers.blockEntityRenderers.keySet().forEach(type ->
                        System.out.println("block entity renderer: " + BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(type)));
            } else if (event instanceof RegisterParticleProvidersEvent particles) {
                particles.spriteSets.keySet().forEach(type ->
                        System.out.println("particle provider: " + BuiltInRegistries.PARTICLE_TYPE.getKey(type)));
            } else if (event instanceof RegisterGuiLayersEvent gui) {
                gui.layers.forEach(layer -> System.out.println("gui layer: " + layer.id()));
            } else if (event instanceof ModelEvent.RegisterAdditional models) {
                models.models.forEach(model -> System.out.println("standalone model: " + model));
            } else if (event instanceof RegisterKeyMappingsEvent keys) {
                keys.keyMappings.forEach(key -> System.out.println("key mapping: " + key.getName()));
            }
        }
        System.out.println("client level: " + mc.level.dimension().location() + ", player: " + mc.player.getName().getString()
                + ", screen after " + 5 + " ticks: " + (mc.screen == null ? "none" : mc.screen.getClass().getSimpleName()));
    }

    /**
     * Walks every key of the registry and prints only those whose namespace is simulatedcoasters,
     * so a registry with none of this mod's entries prints nothing; for example,
     * simulatedcoasters:rivet in the item registry prints as "item: simulatedcoasters:rivet".
     */
    private static void print(String kind, Registry<?> registry) {
        for (ResourceLocation id : registry.keySet()) {
            if (id.getNamespace().equals("simulatedcoasters")) {
                System.out.println(kind + ": " + id);
            }
        }
    }
}
