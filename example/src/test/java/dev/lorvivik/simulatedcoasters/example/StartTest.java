/*
 * Boots the client-side mods once and checks, in a single test, what that boot left behind: the
 * loaded mod list, the registered blocks, items, sounds and payloads, and the effects of the
 * client entry point and the VR compat mod. Ids are built by id in the mod's namespace, and posted
 * fetches the first recorded registration event of a given class so its collected contents can be
 * inspected. Identity checks with assertSame confirm that each deferred holder resolves to the
 * very object stored under its id.
 */
package dev.lorvivik.simulatedcoasters.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.simibubi.create.content.contraptions.wrench.RadialWrenchMenu;
import com.simibubi.create.foundation.item.TooltipModifier;
import dev.engine_room.flywheel.api.visualization.VisualizerRegistry;
import dev.lorvivik.simulatedcoasters.SimulatedCoasters;
import dev.lorvivik.simulatedcoasters.SimulatedCoastersBlocks;
import dev.lorvivik.simulatedcoasters.SimulatedCoastersParticles;
import dev.lorvivik.simulatedcoasters.SimulatedCoastersSoundEvents;
import dev.lorvivik.simulatedcoasters.item.CoasterCartItem;
import dev.lorvivik.simulatedcoasters.rivet.RivetPlacePayload;
import dev.lorvivik.simulatedcoasters.track.ClearCoasterTrackHotbarSelectionPayload;
import dev.lorvivik.simulatedcoasters.track.CoasterTrackItem;
import dev.lorvivik.simulatedcoasters.track.cart.CoasterCartLinkDistanceEditPayload;
import dev.lorvivik.simulatedcoasters.vivecraftcompat.ModKeyBindings;

import java.util.List;

import net.createmod.ponder.foundation.PonderIndex;
import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModList;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class StartTest {
    /**
     * Static and run once per class, so every test method sees the same already-loaded state.
     */
    @BeforeAll
    static void boot() {
        ModLoader.load(Dist.CLIENT);
    }

    /**
     * Builds an id in this mod's namespace; for example "rivet" becomes simulatedcoasters:rivet.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(SimulatedCoasters.MODID, path);
    }

    /**
     * Returns the first recorded event that is an instance of type; if none was posted,
     * orElseThrow throws NoSuchElementException and the test fails there.
     */
    private static <T> T posted(Class<T> type) {
        return ModLoader.POSTED_EVENTS.stream().filter(type::isInstance).map(type::cast).findFirst().orElseThrow();
    }

    @Test
    void bootRegistersContentPayloadsClientListenersAndTheFineAdjustKey() {
        // An exact list, so both the order and the absence of any other mod are checked.
        assertEquals(List.of("simulatedcoasters", "vivecraftcoastercompat"),
                ModList.get().getSortedMods().stream().map(m -> m.getModId()).toList());

        assertSame(SimulatedCoastersBlocks.COASTER_ANCHORPOINT.get(), BuiltInRegistries.BLOCK.get(id("coaster_anchorpoint")));
        assertSame(SimulatedCoastersBlocks.COASTER_CART_BLOCK.get(), BuiltInRegistries.BLOCK.get(id("coaster_cart")));
        assertSame(SimulatedCoastersBlocks.RED_BALLOON.get(), BuiltInRegistries.BLOCK.get(id("red_balloon")));
        assertSame(SimulatedCoastersBlocks.COASTER_ANCHORPOINT_BE.get(),
                BuiltInRegistries.BLOCK_ENTITY_TYPE.get(id("coaster_anchorpoint")));
        assertSame(SimulatedCoasters.RIVET.get(), BuiltInRegistries.ITEM.get(id("rivet")));
        assertSame(SimulatedCoasters.RED_BALLOON.get(), BuiltInRegistries.ITEM.get(id("red_balloon")));
        // Only the item's class is checked here, not which holder it came from.
        assertInstanceOf(CoasterTrackItem.class, BuiltInRegistries.ITEM.get(id("coaster_track")));
        assertInstanceOf(CoasterCartItem.class, BuiltInRegistries.ITEM.get(id("coaster_cart")));
        for (String sound : List.of("balloon_pop", "rivet_place", "rivet_rotate")) {
            // The sound path is the failure message, so a missing sound is named in the report.
            assertNotNull(BuiltInRegistries.SOUND_EVENT.get(id(sound)), sound);
        }
        assertSame(SimulatedCoastersSoundEvents.BALLOON_POP.get(), BuiltInRegistries.SOUND_EVENT.get(id("balloon_pop")));

        // containsAll checks a subset, so other server-bound payloads may be registered too.
        assertTrue(PayloadRegistrar.TO_SERVER.keySet().containsAll(List.of(ClearCoasterTrackHotbarSelectionPayload.TYPE,
                CoasterCartLinkDistanceEditPayload.TYPE, RivetPlacePayload.TYPE)));

        // The client entry's mod-bus listeners ran.
        assertTrue(posted(EntityRenderersEvent.RegisterRenderers.class).blockEntityRenderers
                .containsKey(SimulatedCoastersBlocks.COASTER_ANCHORPOINT_BE.get()));
        assertTrue(posted(RegisterParticleProvidersEvent.class).spriteSets
                .containsKey(SimulatedCoastersParticles.TRACK_SNAP_SPARK.get()));
        assertTrue(posted(RegisterGuiLayersEvent.class).layers.stream()
                .anyMatch(layer -> layer.id().equals(id("coaster_track_placement"))));
        // The anchorpoint must have been blacklisted from the radial wrench menu during client
        // setup.
        assertTrue(RadialWrenchMenu.BLOCK_BLACKLIST.contains(id("coaster_anchorpoint")));
        // Only checks that some Ponder plugin was added, not which one.
        assertFalse(PonderIndex.PLUGINS.isEmpty());
        assertNotNull(TooltipModifier.REGISTRY.get(SimulatedCoasters.RIVET.get()));
        assertNotNull(TooltipModifier.REGISTRY.get(SimulatedCoasters.RED_BALLOON.get()));
        // Same instance as RenderType.cutout(), which client setup assigns to the cart block.
        assertSame(RenderType.cutout(),
                ItemBlockRenderTypes.getChunkRenderType(SimulatedCoastersBlocks.COASTER_CART_BLOCK.get().defaultBlockState()));
        // Confirms that the Flywheel visualizer applied during client setup is registered for the
        // anchorpoint block entity type.
        assertNotNull(VisualizerRegistry.getVisualizer(SimulatedCoastersBlocks.COASTER_ANCHORPOINT_BE.get()));

        // The VR compat mod's @EventBusSubscriber registered the fine-adjust key mapping.
        assertTrue(posted(RegisterKeyMappingsEvent.class).keyMappings.contains(ModKeyBindings.FINE_ADJUST_TOGGLE));
    }
}
