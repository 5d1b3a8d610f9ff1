/*
 * Common mod entry point: declares the item registrations and, when the mod is constructed,
 * attaches this mod's deferred registers to the mod event bus and hooks its game-bus listeners.
 * Blocks and block entity types come from SimulatedCoastersBlocks, whose register is called first;
 * sounds and particle types follow. The mod-bus listener onRegisterPayloads declares every network
 * payload with its codec and handler under one protocol version. Game-bus listeners cover balloon
 * attach, pickup and pop clicks, host-block breaks, the track placement commit on server tick and
 * cart chain-link clicks, and a plot block-change hook checks balloon integrity.
 */
package dev.lorvivik.simulatedcoasters;

import dev.lorvivik.simulatedcoasters.balloon.BalloonAttachInteraction;
import dev.lorvivik.simulatedcoasters.balloon.BalloonHostIndex;
import dev.lorvivik.simulatedcoasters.balloon.BalloonIntegrity;
import dev.lorvivik.simulatedcoasters.balloon.BalloonPopInteraction;
import dev.lorvivik.simulatedcoasters.balloon.BalloonWrenchPickupInteraction;
import dev.lorvivik.simulatedcoasters.item.CoasterCartItem;
import dev.lorvivik.simulatedcoasters.rivet.RivetPlacePayload;
import dev.lorvivik.simulatedcoasters.track.ClearCoasterTrackHotbarSelectionPayload;
import dev.lorvivik.simulatedcoasters.track.CoasterBezierHandleEditPayload;
import dev.lorvivik.simulatedcoasters.track.CoasterTrackItem;
import dev.lorvivik.simulatedcoasters.track.CoasterTrackPlacementCommitDeferral;
import dev.lorvivik.simulatedcoasters.track.CoasterTrackPlacementNeighborSmoothSuppressPayload;
import dev.lorvivik.simulatedcoasters.track.CoasterTrackToolPayload;
import dev.lorvivik.simulatedcoasters.track.cart.CoasterCartChainLinkInteraction;
import dev.lorvivik.simulatedcoasters.track.cart.CoasterCartLinkDistanceEditPayload;
import dev.lorvivik.simulatedcoasters.track.cart.CoasterCartLinkSnapPayload;
import dev.lorvivik.simulatedcoasters.track.cart.CoasterCartPlacePayload;
import dev.lorvivik.simulatedcoasters.track.cart.CoasterCartTrainLinkSync;

import dev.ryanhcode.sable.sublevel.plot.LevelPlot;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The mod id here and the namespace of every registry id come from MODID; the client entry
 * declares the same id as a literal.
 */
@Mod(SimulatedCoasters.MODID)
public class SimulatedCoasters {
    public static final String MODID = "simulatedcoasters";
    public static final Logger LOGGER = LoggerFactory.getLogger(MODID);

    /**
     * Entries below are only suppliers; each item is created when ITEMS, attached to the mod bus
     * in the constructor, fires during item registration.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MODID);

    public static final DeferredItem<Item> RIVET = ITEMS.register("rivet", () -> new Item(new Item.Properties()));
    public static final DeferredItem<Item> RED_BALLOON =
            ITEMS.register("red_balloon", () -> new Item(new Item.Properties()));
    public static final DeferredItem<CoasterTrackItem> COASTER_TRACK =
            ITEMS.register("coaster_track", () -> new CoasterTrackItem(new Item.Properties()));
    /**
     * The supplier calls SimulatedCoastersBlocks.COASTER_ANCHORPOINT.get(), which works because
     * blocks are registered before items.
     */
    public static final DeferredItem<BlockItem> COASTER_ANCHORPOINT = ITEMS.register("coaster_anchorpoint",
            () -> new BlockItem(SimulatedCoastersBlocks.COASTER_ANCHORPOINT.get(), new Item.Properties()));
    public static final DeferredItem<CoasterCartItem> COASTER_CART =
            ITEMS.register("coaster_cart", () -> new CoasterCartItem(new Item.Properties()));

    /**
     * Common entry point. The balloon handlers cancel on both logical sides, so they are
     * registered here rather than in the client-only entry.
     */
    public SimulatedCoasters(IEventBus modEventBus, ModContainer container) {
        // Each DeferredRegister does nothing until attached here; a register left out would leave
        // its entries unregistered and their get() calls failing.
        SimulatedCoastersBlocks.register(modEventBus);
        ITEMS.register(modEventBus);
        SimulatedCoastersSoundEvents.SOUND_EVENTS.register(modEventBus);
        SimulatedCoastersParticles.PARTICLE_TYPES.register(modEventBus);
        // Payload declaration is a mod-bus event, unlike the interaction listeners that follow,
        // which go on the game bus.
        modEventBus.addListener(SimulatedCoasters::onRegisterPayloads);
        NeoForge.EVENT_BUS.addListener(BalloonAttachInteraction::onRightClickBlock);
        NeoForge.EVENT_BUS.addListener(BalloonWrenchPickupInteraction::onRightClickBlock);
        NeoForge.EVENT_BUS.addListener(BalloonPopInteraction::onLeftClickBlock);
        NeoForge.EVENT_BUS.addListener(BalloonPopInteraction::onRightClickBlock);
        NeoForge.EVENT_BUS.addListener(BalloonPopInteraction::onUseItemOnBlock);
        NeoForge.EVENT_BUS.addListener(BalloonPopInteraction::onBlockPlaced);
        // A broken host block pops the balloons tied to it; a foreign block in a balloon's plot pops that balloon.
        NeoForge.EVENT_BUS.addListener(BlockEvent.BreakEvent.class, event -> {
            // Only server levels are handled, so a break seen on the client changes nothing here;
            // the host index is looked up per level.
            if (event.getLevel() instanceof ServerLevel level) {
                BalloonHostIndex.get(level).breakBalloonsOnHostCell(level, event.getPos());
            }
        });
        // A plain list on LevelPlot, not an event bus; the listener is added once per construction
        // of this class.
        LevelPlot.BLOCK_CHANGE_LISTENERS.add(BalloonIntegrity::onPlotBlockChanged);
        NeoForge.EVENT_BUS.addListener(CoasterTrackPlacementCommitDeferral::onServerTickPost);
        NeoForge.EVENT_BUS.addListener(CoasterCartChainLinkInteraction::onRightClickBlock);
    }

    private static void onRegisterPayloads(RegisterPayloadHandlersEvent event) {
        // Every payload below shares protocol version "1"; NeoForge compares this version between
        // client and server when they connect, so it has to change whenever a payload's codec
        // does.
        PayloadRegistrar registrar = event.registrar("1");
        // A playToServer payload is sent by the client and decoded and handled on the server.
        registrar.playToServer(ClearCoasterTrackHotbarSelectionPayload.TYPE,
                ClearCoasterTrackHotbarSelectionPayload.STREAM_CODEC, ClearCoasterTrackHotbarSelectionPayload::handle);
        registrar.playToServer(CoasterCartLinkDistanceEditPayload.TYPE,
                CoasterCartLinkDistanceEditPayload.STREAM_CODEC, CoasterCartLinkDistanceEditPayload::handle);
        registrar.playToServer(CoasterCartPlacePayload.TYPE, CoasterCartPlacePayload.STREAM_CODEC,
                CoasterCartPlacePayload::handle);
        registrar.playToServer(CoasterCartLinkSnapPayload.TYPE, CoasterCartLinkSnapPayload.STREAM_CODEC,
                CoasterCartLinkSnapPayload::handle);
        // The only server-to-client payload: train link state sent to clients.
        registrar.playToClient(CoasterCartTrainLinkSync.TYPE, CoasterCartTrainLinkSync.STREAM_CODEC,
                CoasterCartTrainLinkSync::handle);
        // Rivet placement may travel in either direction and uses one handler for both.
        registrar.playBidirectional(RivetPlacePayload.TYPE, RivetPlacePayload.STREAM_CODEC, RivetPlacePayload::handle);
        registrar.playToServer(CoasterBezierHandleEditPayload.TYPE, CoasterBezierHandleEditPayload.STREAM_CODEC,
                CoasterBezierHandleEditPayload::handle);
        registrar.playToServer(CoasterTrackPlacementNeighborSmoothSuppressPayload.TYPE,
                CoasterTrackPlacementNeighborSmoothSuppressPayload.STREAM_CODEC,
                CoasterTrackPlacementNeighborSmoothSuppressPayload::handle);
        // Carries curve tool actions such as the MINE request that PickInteractionGates sends when
        // a curve finishes breaking.
        registrar.playToServer(CoasterTrackToolPayload.TYPE, CoasterTrackToolPayload.STREAM_CODEC,
                CoasterTrackToolPayload::handle);
    }
}
