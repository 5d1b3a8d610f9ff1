/*
 * Client-only entry point that wires the coaster features into NeoForge events; it holds almost no
 * logic of its own. The constructor registers a config screen factory, then adds registration-time
 * listeners (renderers, particles, GUI layer, extra models, setup) on the mod bus and runtime
 * listeners (ticks, world rendering, GUI layers, input, level unload) on the game bus. The only
 * state kept here is the last selected hotbar slot, which lets the tick handler spot slot changes
 * and drop pending selections left on the stack the player moved away from. Each runtime handler
 * calls its subsystems in a fixed order and filters events by stage, layer name or side before
 * doing any work.
 */
package dev.lorvivik.simulatedcoasters;

import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.content.contraptions.wrench.RadialWrenchMenu;
import com.simibubi.create.content.kinetics.KineticDebugger;

import dev.engine_room.flywheel.lib.visualization.SimpleBlockEntityVisualizer;
import dev.lorvivik.simulatedcoasters.client.PrivateFriendBuildGate;
import dev.lorvivik.simulatedcoasters.client.balloon.BalloonTetherRenderer;
import dev.lorvivik.simulatedcoasters.client.cart.CoasterCartBottomSliceRenderer;
import dev.lorvivik.simulatedcoasters.client.cart.CoasterCartChainLinkOutlineClient;
import dev.lorvivik.simulatedcoasters.client.cart.CoasterCartClientFrameCache;
import dev.lorvivik.simulatedcoasters.client.cart.CoasterCartEditHud;
import dev.lorvivik.simulatedcoasters.client.cart.CoasterCartEditMode;
import dev.lorvivik.simulatedcoasters.client.cart.CoasterCartEditOutlineClient;
import dev.lorvivik.simulatedcoasters.client.cart.CoasterCartHoverOutlineClient;
import dev.lorvivik.simulatedcoasters.client.cart.CoasterCartItemModel;
import dev.lorvivik.simulatedcoasters.client.cart.CoasterCartLinkSelectionOutlineRenderer;
import dev.lorvivik.simulatedcoasters.client.cart.CoasterCartLinkSnapClient;
import dev.lorvivik.simulatedcoasters.client.cart.CoasterCartMidTrackPlacementClient;
import dev.lorvivik.simulatedcoasters.client.cart.CoasterCartPlacementPreviewRenderer;
import dev.lorvivik.simulatedcoasters.client.cart.CoasterCartShearUnlinkOutlineClient;
import dev.lorvivik.simulatedcoasters.client.cart.CoasterCartTrainCouplingRenderer;
import dev.lorvivik.simulatedcoasters.client.cart.CoasterCartTrainLinkClientState;
import dev.lorvivik.simulatedcoasters.client.cart.CoasterCartWheelAxisRenderer;
import dev.lorvivik.simulatedcoasters.client.cart.CoasterCartWorldRenderer;
import dev.lorvivik.simulatedcoasters.client.item.BalloonItemTooltips;
import dev.lorvivik.simulatedcoasters.client.item.RivetItemTooltips;
import dev.lorvivik.simulatedcoasters.client.item.RivetPlacementHud;
import dev.lorvivik.simulatedcoasters.client.item.RivetPlacementOutlineClient;
import dev.lorvivik.simulatedcoasters.client.particle.TrackSnapSparkParticle;
import dev.lorvivik.simulatedcoasters.client.rivet.RivetPlacementAnimationClient;
import dev.lorvivik.simulatedcoasters.client.sound.CoasterCartRailSoundController;
import dev.lorvivik.simulatedcoasters.client.track.AnchorPeerTrackCurveVisual;
import dev.lorvivik.simulatedcoasters.client.track.BezierHandleCurvePreviewOutliner;
import dev.lorvivik.simulatedcoasters.client.track.BezierHandleDragManager;
import dev.lorvivik.simulatedcoasters.client.track.BezierHandleEditMode;
import dev.lorvivik.simulatedcoasters.client.track.BezierHandleOverlay;
import dev.lorvivik.simulatedcoasters.client.track.BezierHandleOverlayRenderTypes;
import dev.lorvivik.simulatedcoasters.client.track.ChainLiftAnchorOutlineClient;
import dev.lorvivik.simulatedcoasters.client.track.ChainLiftAnchorShaftRenderer;
import dev.lorvivik.simulatedcoasters.client.track.ChainLiftRibbonMeshCache;
import dev.lorvivik.simulatedcoasters.client.track.ChainLiftSpanRenderer;
import dev.lorvivik.simulatedcoasters.client.track.CoasterAnchorpointShaftModel;
import dev.lorvivik.simulatedcoasters.client.track.CoasterBezierPlacementSpineDebugRenderer;
import dev.lorvivik.simulatedcoasters.client.track.CoasterCurveDyeApplyClient;
import dev.lorvivik.simulatedcoasters.client.track.CoasterCurveUndyeApplyClient;
import dev.lorvivik.simulatedcoasters.client.track.CoasterTrackAnchorGirderModel;
import dev.lorvivik.simulatedcoasters.client.track.CoasterTrackAnchorJunctionModel;
import dev.lorvivik.simulatedcoasters.client.track.CoasterTrackCenterBeamModel;
import dev.lorvivik.simulatedcoasters.client.track.CoasterTrackDyedBezierModels;
import dev.lorvivik.simulatedcoasters.client.track.CoasterTrackOpenEndpointOutlineClient;
import dev.lorvivik.simulatedcoasters.client.track.CoasterTrackPlacementNeighborSmoothSuppressClient;
import dev.lorvivik.simulatedcoasters.client.track.CoasterTrackPlacementOverlayRenderer;
import dev.lorvivik.simulatedcoasters.client.track.CoasterTrackPlacementSmoothHud;
import dev.lorvivik.simulatedcoasters.client.track.CoasterWrenchCurveAnchorOutlineClient;
import dev.lorvivik.simulatedcoasters.client.track.graph.CoasterPathGraphManagerClient;
import dev.lorvivik.simulatedcoasters.item.CoasterCartItem;
import dev.lorvivik.simulatedcoasters.ponder.CoastersPonderPlugin;
import dev.lorvivik.simulatedcoasters.track.ClearCoasterTrackHotbarSelectionPayload;
import dev.lorvivik.simulatedcoasters.track.CoasterTrackItem;
import dev.lorvivik.simulatedcoasters.track.CoasterTrackPlacement;
import dev.lorvivik.simulatedcoasters.track.OpenEndExtensionPreviewProvider;
import dev.lorvivik.simulatedcoasters.track.anchor.AnchorJunctionVisualRefresh;
import dev.lorvivik.simulatedcoasters.track.anchor.AnchorPeerCurvePendingRemoval;
import dev.lorvivik.simulatedcoasters.track.anchor.ChainLiftClientIndex;
import dev.lorvivik.simulatedcoasters.track.anchor.CoasterAnchorpointBlockEntity;
import dev.lorvivik.simulatedcoasters.track.cart.CoasterCartLinkSelection;
import dev.lorvivik.simulatedcoasters.track.graph.CoasterPathGraphDebugRenderer;

import java.util.List;

import net.createmod.ponder.foundation.PonderIndex;
import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.CustomizeGuiOverlayEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Matrix4f;

@Mod(value = "simulatedcoasters", dist = Dist.CLIENT)
public class SimulatedCoastersClient {
    /**
     * Hotbar slot seen on the previous client tick; -1 means none is recorded yet, so the next
     * tick only stores the slot and compares nothing.
     */
    private static int lastHotbarSlotIndex = -1;

    /**
     * Compares the selected slot with last tick's slot. When it changed, the stack in the old slot
     * is checked for a pending track connection, a cart link selection or a chain link target, and
     * any of them is cleared. Example: last slot 2, now 5, and slot 2 holds a track item with a
     * pending connection, so that connection is cleared, a payload carrying slot index 2 is sent,
     * and 5 is stored.
     */
    private static void tickClearHotbarSelectionWhenHotbarChanges(Minecraft mc) {
        LocalPlayer player = mc.player;
        // With no local player there is no inventory to inspect. Resetting to -1 keeps a stale
        // index from being compared once a player exists again.
        if (player == null) {
            lastHotbarSlotIndex = -1;
            return;
        }
        Inventory inv = player.getInventory();
        int sel = inv.selected;
        // Runs only on a real change after a slot was recorded, so the first tick after a reset
        // just stores the slot.
        if (lastHotbarSlotIndex >= 0 && sel != lastHotbarSlotIndex) {
            ItemStack prev = inv.getItem(lastHotbarSlotIndex);
            boolean hadTrackSelection = CoasterTrackItem.hasPendingConnection(prev);
            boolean hadCartLinkSelection = CoasterCartItem.hasLinkSelection(prev);
            // A link target only counts on a vanilla chain stack; a link target on any other item
            // is left alone here.
            boolean hadChainLinkSelection = prev.is(Items.CHAIN)
                    && CoasterCartLinkSelection.hasLinkTarget(prev);
            // The flags are read before any clearing, so the send check below still sees what the
            // stack held.
            if (hadTrackSelection) {
                CoasterTrackItem.clearPendingConnection(prev);
            }
            if (hadCartLinkSelection) {
                CoasterCartItem.clearLinkSelection(prev);
            }
            if (hadChainLinkSelection) {
                CoasterCartLinkSelection.clearLinkTarget(prev);
            }
            // A packet goes out only when something was actually cleared, not on every slot
            // switch. It carries the previous slot, which is where the cleared stack sits.
            if (hadTrackSelection || hadCartLinkSelection || hadChainLinkSelection) {
                PacketDistributor.sendToServer(
                        new ClearCoasterTrackHotbarSelectionPayload(lastHotbarSlotIndex));
            }
        }
        // Updated on every tick with a player, whether or not anything was cleared.
        lastHotbarSlotIndex = sel;
    }

    /**
     * Draws the anchorpoint block entity with the chain lift shaft renderer. The Flywheel visual
     * set up in client setup runs alongside it, because that visualizer does not skip vanilla
     * rendering.
     */
    private static void onRegisterEntityRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerBlockEntityRenderer(
                SimulatedCoastersBlocks.COASTER_ANCHORPOINT_BE.get(),
                ChainLiftAnchorShaftRenderer::new);
    }

    /**
     * Ties the track snap spark particle type to its sprite-set provider, so the particle can be
     * spawned on the client with its textures.
     */
    private static void onRegisterParticleProviders(RegisterParticleProvidersEvent event) {
        event.registerSpriteSet(
                SimulatedCoastersParticles.TRACK_SNAP_SPARK.get(),
                TrackSnapSparkParticle.Provider::new);
    }

    /**
     * Adds the track placement overlay as a GUI layer drawn just above the vanilla hotbar, under
     * the id simulatedcoasters:coaster_track_placement.
     */
    private static void onRegisterGuiLayers(RegisterGuiLayersEvent event) {
        event.registerAbove(
                VanillaGuiLayers.HOTBAR,
                ResourceLocation.fromNamespaceAndPath(
                        "simulatedcoasters", "coaster_track_placement"),
                CoasterTrackPlacementOverlayRenderer.OVERLAY);
    }

    private static void onClientSetup(FMLClientSetupEvent event) {
        // enqueueWork defers these steps to the main thread after the parallel setup phase,
        // because several of them touch shared registries and client state.
        event.enqueueWork(() -> {
            RadialWrenchMenu.registerBlacklistedBlock(SimulatedCoastersBlocks.COASTER_ANCHORPOINT.getId());
            PonderIndex.addPlugin(new CoastersPonderPlugin());
            // Lets the open-end extension preview get its blocks from the Bezier drag manager
            // through a supplied function, instead of depending on that client class directly.
            OpenEndExtensionPreviewProvider.installClient(BezierHandleDragManager::openEndExtensionPreviewBlocks);
            RivetItemTooltips.register();
            BalloonItemTooltips.register();
            CoasterAnchorpointShaftModel.registerClientInit();
            // Cutout layer: each texel of the cart block is either drawn fully or discarded, with
            // no blending.
            ItemBlockRenderTypes.setRenderLayer(SimulatedCoastersBlocks.COASTER_CART_BLOCK.get(), RenderType.cutout());
            // Flywheel visual for the anchorpoint block entity. skipVanillaRender always returns
            // false, so the block entity renderer registered above still draws too.
            SimpleBlockEntityVisualizer.builder(
                            SimulatedCoastersBlocks.COASTER_ANCHORPOINT_BE.get())
                    .factory((ctx, be, partialTick) -> new AnchorPeerTrackCurveVisual(ctx, be, partialTick))
                    .skipVanillaRender(be -> false)
                    .apply();
        });
    }

    /**
     * Standalone models must be requested in this event to be baked at all. onModelBake then reads
     * those same models back from the bake result, so the two lists must stay in step.
     */
    private static void onRegisterAdditionalModels(ModelEvent.RegisterAdditional event) {
        CoasterCartBottomSliceRenderer.registerStandaloneModel(event);
        CoasterCartWheelAxisRenderer.registerStandaloneModels(event);
        CoasterTrackCenterBeamModel.registerAdditional(event);
        CoasterTrackDyedBezierModels.registerAdditional(event);
        CoasterTrackAnchorJunctionModel.registerAdditional(event);
        CoasterTrackAnchorGirderModel.registerAdditional(event);
        CoasterCartItemModel.registerStandaloneModels(event);
    }

    /**
     * Runs after baking. It caches the baked standalone models and builds the composite cart item
     * model from the bake result.
     */
    private static void onModelBake(ModelEvent.ModifyBakingResult event) {
        CoasterCartBottomSliceRenderer.cacheBottomModel(event);
        CoasterCartWheelAxisRenderer.cacheModels(event);
        CoasterCartItemModel.bakeCompositeItemModel(event);
    }

    private static void onRenderGuiLayerPre(RenderGuiLayerEvent.Pre event) {
        // Only the tab player-list layer is affected. Cancelling the Pre event stops that layer
        // from drawing for this frame.
        if (event.getName().equals(VanillaGuiLayers.TAB_LIST)) {
            Minecraft mc = Minecraft.getInstance();
            if (RivetPlacementOutlineClient.shouldSuppressPlayerList(mc)) {
                event.setCanceled(true);
            }
        }
    }

    private static void onRenderGuiLayerPost(RenderGuiLayerEvent.Post event) {
        // Hooks in after the selected-item-name layer and draws at most one hint. The first true
        // check wins, in this order: Bezier snap controls, Bezier edit anchor status, cart edit,
        // track smoothing, rivet placement.
        if (event.getName().equals(VanillaGuiLayers.SELECTED_ITEM_NAME)) {
            Minecraft mc = Minecraft.getInstance();
            if (BezierHandleDragManager.shouldShowBezierSnapControlHint()) {
                BezierHandleDragManager.renderBezierSnapControlHintHud(mc, event.getGuiGraphics());
            } else if (BezierHandleDragManager.shouldShowBezierEditAnchorStatusHud(mc)) {
                BezierHandleDragManager.renderBezierEditAnchorStatusHud(mc, event.getGuiGraphics());
            } else if (CoasterCartEditHud.shouldShow(mc)) {
                CoasterCartEditHud.render(mc, event.getGuiGraphics());
            } else if (CoasterTrackPlacementSmoothHud.shouldShow()) {
                CoasterTrackPlacementSmoothHud.render(mc, event.getGuiGraphics());
            } else if (RivetPlacementHud.shouldShow(mc)) {
                RivetPlacementHud.render(mc, event.getGuiGraphics());
            }
        }
    }

    private static void onClientTickPost(ClientTickEvent.Post event) {
        // Runs once per client tick, after the game tick, and drives every per-tick coaster
        // subsystem in the fixed order below. Each call gets the client instance and decides for
        // itself whether it has anything to do.
        Minecraft mc = Minecraft.getInstance();
        PrivateFriendBuildGate.tick(mc);
        tickClearHotbarSelectionWhenHotbarChanges(mc);
        PickInteractionGates.clientTick(mc);
        BezierHandleEditMode.clientTick(mc);
        BezierHandleDragManager.clientTick(mc);
        BezierHandleCurvePreviewOutliner.clientTick(mc);
        ChainLiftAnchorOutlineClient.clientTick(mc);
        CoasterTrackPlacement.clientTick();
        CoasterTrackPlacementNeighborSmoothSuppressClient.clientTick(mc);
        CoasterWrenchCurveAnchorOutlineClient.clientTick(mc);
        CoasterCartLinkSnapClient.clientTick(mc);
        CoasterCartPlacementPreviewRenderer.clientTick(mc);
        CoasterCartHoverOutlineClient.clientTick(mc);
        CoasterCartLinkSelectionOutlineRenderer.clientTick(mc);
        CoasterCartChainLinkOutlineClient.clientTick(mc);
        CoasterCartShearUnlinkOutlineClient.clientTick(mc);
        CoasterCartEditMode.clientTick(mc);
        CoasterCartEditHud.clientTick(mc);
        CoasterCartEditOutlineClient.clientTick(mc);
        RivetPlacementOutlineClient.clientTick(mc);
        RivetPlacementHud.clientTick(mc);
        // The rivet animation client is called even without a client level and then receives null.
        // The junction refresh and rail sound calls below are skipped entirely in that case.
        if (mc.level instanceof ClientLevel cl) {
            RivetPlacementAnimationClient.clientTick(cl);
        } else {
            RivetPlacementAnimationClient.clientTick(null);
        }
        CoasterPathGraphManagerClient.clientTick();
        if (mc.level instanceof ClientLevel clientLevel) {
            AnchorJunctionVisualRefresh.clientTickPost(clientLevel);
            CoasterCartRailSoundController.clientTick(clientLevel);
        }
        // The placement spine debug is drawn from the tick, not from a render stage, and only when
        // the kinetic debug mode is on and a level is loaded.
        if (KineticDebugger.isF3DebugModeActive() && mc.level != null) {
            CoasterBezierPlacementSpineDebugRenderer.render(mc, mc.level);
        }
    }

    /** F3: path graph & anchor trace HUD. */
    private static void onDebugOverlayText(CustomizeGuiOverlayEvent.DebugText event) {
        // Adds nothing to the F3 text unless the kinetic debug mode is active.
        if (!KineticDebugger.isF3DebugModeActive()) {
            return;
        }
        // Both values are whatever the path graph debug renderer recorded on its last continuity
        // trace; nothing is recomputed here.
        int edgeCount = CoasterPathGraphDebugRenderer.getLastContinuityHighlightEdgeCount();
        List<Vec3> endpoints = CoasterPathGraphDebugRenderer.getLastContinuityTraceEndpointWorldPositions();
        event.getLeft().add(String.format("[Simulated Coasters] path trace edges: %d", edgeCount));
        // Three cases. Zero edges prompts the player to aim at an anchor. Edges with no endpoints
        // means a closed loop or a single vertex. Otherwise each endpoint is listed to four
        // decimals, so 12 edges with 2 endpoints give a header with "(2):" and two coordinate
        // lines.
        if (edgeCount == 0) {
            event.getLeft().add("  trace endpoints: (aim crosshair at coaster anchor)");
        } else if (endpoints.isEmpty()) {
            event.getLeft().add("  trace endpoints: (none \u2014 closed loop or single vertex)");
        } else {
            event.getLeft().add(String.format("  trace endpoints (%d):", endpoints.size()));
            for (Vec3 p : endpoints) {
                event.getLeft().add(String.format("    %.4f %.4f %.4f", p.x, p.y, p.z));
            }
        }
    }

    private static void onRenderLevelAfterBlockEntities(RenderLevelStageEvent event) {
        // Every RenderLevelStageEvent reaches this listener, so all stages except
        // AFTER_BLOCK_ENTITIES return at once.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES) return;
        Minecraft mc = Minecraft.getInstance();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        PoseStack poseStack = event.getPoseStack();
        Camera camera = event.getCamera();
        DeltaTracker delta = event.getPartialTick();
        // The cart frame cache is started with this frame's partial tick before the cart renderers
        // run. The tick rate manager's runsNormally flag is passed on, so a frozen tick rate
        // affects the partial tick used.
        if (mc.level instanceof ClientLevel cl) {
            CoasterCartClientFrameCache.beginRenderFrame(
                    cl, delta.getGameTimeDeltaPartialTick(cl.tickRateManager().runsNormally()));
        }
        CoasterCartWorldRenderer.render(mc, poseStack, buffers, camera, delta);
        CoasterCartTrainCouplingRenderer.render(mc, poseStack, buffers, camera, delta);
        // Recomputed the same way for the chain lift and balloon tether renderers. With no client
        // level, false is passed in place of the tick rate flag.
        float partialTick = mc.level instanceof ClientLevel cl
                ? delta.getGameTimeDeltaPartialTick(cl.tickRateManager().runsNormally())
                : delta.getGameTimeDeltaPartialTick(false);
        ChainLiftSpanRenderer.render(mc, poseStack, buffers, camera, partialTick);
        BalloonTetherRenderer.render(mc, poseStack, buffers, camera, partialTick);
        // Flushes everything written to the shared buffer source, so this geometry is drawn at
        // this stage instead of being left for a later flush.
        buffers.endBatch();
    }

    /**
     * Clears client-side coaster state (train links, edit modes, HUDs, chain lift and rivet caches) when a client
     * level unloads.
     */
    private static void onClientLevelUnload(LevelEvent.Unload event) {
        // Unload also fires for non-client levels, such as the integrated server's worlds. Those
        // are ignored so that only client caches are reset.
        if (!(event.getLevel() instanceof ClientLevel clientLevel)) {
            return;
        }
        // Only the train links of the unloaded dimension are dropped. The calls after it clear
        // their caches as a whole, whatever the dimension.
        CoasterCartTrainLinkClientState.clearDimension(clientLevel.dimension());
        CoasterCartEditMode.clear();
        CoasterCartEditHud.clearOnLevelUnload();
        RivetPlacementHud.clearOnLevelUnload();
        ChainLiftAnchorOutlineClient.clearOnLevelUnload();
        AnchorPeerCurvePendingRemoval.clear();
        ChainLiftClientIndex.clearAll();
        ChainLiftRibbonMeshCache.clearAll();
        RivetPlacementAnimationClient.clearAll();
        CoasterPathGraphManagerClient.clear();
    }

    private static void onRenderWorldBezierHandles(RenderLevelStageEvent event) {
        // Handles only the AFTER_LEVEL stage. The pose stack is pushed here and popped at the end,
        // so any transform added by the overlay does not leak into later rendering.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_LEVEL) return;
        Minecraft mc = Minecraft.getInstance();
        PoseStack ms = event.getPoseStack();
        ms.pushPose();
        Vec3 cam = mc.gameRenderer.getMainCamera().getPosition();
        Matrix4f cameraRotation = event.getModelViewMatrix();
        MultiBufferSource.BufferSource buf = mc.renderBuffers().bufferSource();
        BezierHandleOverlay.renderWrenchRangeCurves(mc, ms, buf, cam, cameraRotation);
        // Flushes only the see-through line type and the tangent handle billboard batches, not the
        // whole buffer source. Other buffered types are left for their usual flush.
        buf.endBatch(BezierHandleOverlayRenderTypes.SEE_THROUGH_LINES);
        BezierHandleOverlayRenderTypes.endTangentHandleBillboardBatches(buf);
        ms.popPose();
    }

    private static void onRightClickBlockWrenchAnchor(PlayerInteractEvent.RightClickBlock event) {
        // Runs only on the client side; on the server side this handler does nothing.
        if (!event.getLevel().isClientSide()) return;
        Level level = event.getLevel();
        BlockPos clicked = event.getPos();
        Player player = event.getEntity();
        // Cart edit mode gets the first chance at the click. If it activates, the anchor edit
        // check is skipped, and the cancelled event reports SUCCESS so nothing else handles the
        // click.
        if (CoasterCartEditMode.tryActivateFromInteract(level, player, clicked)) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
            return;
        }
        BlockPos anchorTarget = null;
        // Bezier handle edit mode is tried only when the clicked block holds an anchorpoint block
        // entity.
        if (level.getBlockEntity(clicked) instanceof CoasterAnchorpointBlockEntity) {
            anchorTarget = clicked;
        }
        if (anchorTarget != null) {
            if (BezierHandleEditMode.tryActivateFromInteract(level, player, anchorTarget)) {
                event.setCanceled(true);
                event.setCancellationResult(InteractionResult.SUCCESS);
            }
        }
    }

    /**
     * Cancels the vanilla use-item key, including its arm swing, while the Bezier-handle drag should own the input.
     */
    private static void onUseKeyBeforeVanillaForBezierHandle(InputEvent.InteractionKeyMappingTriggered event) {
        // Attack and pick-block keys pass through untouched; only the use-item key is considered.
        if (!event.isUseItem()) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        if (BezierHandleDragManager.shouldSuppressVanillaUse(mc)) {
            event.setCanceled(true);
            event.setSwingHand(false);
        }
    }

    /**
     * Mod-bus listeners handle one-time registration and setup, and game-bus listeners handle the
     * runtime events. The config screen factory lets the mod list open NeoForge's generic
     * configuration screen.
     */
    public SimulatedCoastersClient(IEventBus modEventBus, ModContainer container) {
        container.registerExtensionPoint(IConfigScreenFactory.class, ConfigurationScreen::new);
        modEventBus.addListener(SimulatedCoastersClient::onClientSetup);
        modEventBus.addListener(SimulatedCoastersClient::onRegisterEntityRenderers);
        modEventBus.addListener(SimulatedCoastersClient::onRegisterParticleProviders);
        modEventBus.addListener(SimulatedCoastersClient::onRegisterGuiLayers);
        modEventBus.addListener(SimulatedCoastersClient::onRegisterAdditionalModels);
        modEventBus.addListener(SimulatedCoastersClient::onModelBake);
        NeoForge.EVENT_BUS.addListener(SimulatedCoastersClient::onRenderGuiLayerPre);
        NeoForge.EVENT_BUS.addListener(SimulatedCoastersClient::onRenderGuiLayerPost);
        NeoForge.EVENT_BUS.addListener(SimulatedCoastersClient::onClientTickPost);
        NeoForge.EVENT_BUS.addListener(SimulatedCoastersClient::onRenderLevelAfterBlockEntities);
        NeoForge.EVENT_BUS.addListener(SimulatedCoastersClient::onRenderWorldBezierHandles);
        NeoForge.EVENT_BUS.addListener(SimulatedCoastersClient::onDebugOverlayText);
        NeoForge.EVENT_BUS.addListener(SimulatedCoastersClient::onRightClickBlockWrenchAnchor);
        // The use-item handlers registered at HIGHEST run before the HIGH-priority Bezier
        // suppression handler and before any default-priority listener, so they can claim the key
        // press first.
        NeoForge.EVENT_BUS.addListener(
                EventPriority.HIGHEST, CoasterCurveDyeApplyClient::onUseItemKey);
        NeoForge.EVENT_BUS.addListener(
                EventPriority.HIGHEST, CoasterCurveUndyeApplyClient::onUseItemKey);
        NeoForge.EVENT_BUS.addListener(
                EventPriority.HIGHEST, CoasterCartMidTrackPlacementClient::onUseItemKey);
        NeoForge.EVENT_BUS.addListener(
                EventPriority.HIGHEST, CoasterTrackOpenEndpointOutlineClient::onUseItemKey);
        NeoForge.EVENT_BUS.addListener(
                EventPriority.HIGHEST, CoasterWrenchCurveAnchorOutlineClient::onUseItemKey);
        NeoForge.EVENT_BUS.addListener(
                EventPriority.HIGHEST, ChainLiftAnchorOutlineClient::onUseItemKey);
        NeoForge.EVENT_BUS.addListener(
                EventPriority.HIGHEST, RivetPlacementOutlineClient::onUseItemKey);
        // Rivet right-click-block handling uses the default priority, unlike the rivet use-key
        // handler above.
        NeoForge.EVENT_BUS.addListener(RivetPlacementOutlineClient::onRightClickBlock);
        NeoForge.EVENT_BUS.addListener(
                EventPriority.HIGH, SimulatedCoastersClient::onUseKeyBeforeVanillaForBezierHandle);
        // Clears client caches on level unload so that state from one world or dimension is not
        // carried into the next.
        NeoForge.EVENT_BUS.addListener(SimulatedCoastersClient::onClientLevelUnload);
    }
}
