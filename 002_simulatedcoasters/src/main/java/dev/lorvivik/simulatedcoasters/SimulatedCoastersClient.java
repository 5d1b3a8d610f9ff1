package dev.lorvivik.simulatedcoasters;

import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.content.contraptions.wrench.RadialWrenchMenu;
import com.simibubi.create.content.kinetics.KineticDebugger;

import dev.engine_room.flywheel.lib.visualization.SimpleBlockEntityVisualizer;
import dev.lorvivik.simulatedcoasters.client.balloon.BalloonTetherRenderer;
import dev.lorvivik.simulatedcoasters.client.cart.CoasterCartBottomSliceRenderer;
import dev.lorvivik.simulatedcoasters.client.cart.CoasterCartChainLinkOutlineClient;
import dev.lorvivik.simulatedcoasters.client.cart.CoasterCartClientFrameCache;
import dev.lorvivik.simulatedcoasters.client.cart.CoasterCartClientMembership;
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
     * -1 means no slot has been recorded yet, so the first tick only records and never clears.
     */
    private static int lastHotbarSlotIndex = -1;

    /**
     * Mod bus listeners handle registration and setup. Game bus listeners handle ticks, rendering,
     * input and level unload.
     */
    public SimulatedCoastersClient(IEventBus modEventBus, ModContainer container) {
        container.registerExtensionPoint(IConfigScreenFactory.class, ConfigurationScreen::new);
        modEventBus.addListener(SimulatedCoastersClient::onClientSetup);
        modEventBus.addListener(SimulatedCoastersClient::onRegisterEntityRenderers);
        modEventBus.addListener(SimulatedCoastersClient::onRegisterParticleProviders);
        modEventBus.addListener(SimulatedCoastersClient::onRegisterGuiLayers);
        modEventBus.addListener(SimulatedCoastersClient::onRegisterAdditionalModels);
        modEventBus.addListener(SimulatedCoastersClient::onModelBake);
        NeoForge.EVENT_BUS.addListener(SimulatedCoastersClient::onRenderGuiLayerPost);
        NeoForge.EVENT_BUS.addListener(SimulatedCoastersClient::onClientTickPost);
        NeoForge.EVENT_BUS.addListener(SimulatedCoastersClient::onRenderLevelAfterBlockEntities);
        NeoForge.EVENT_BUS.addListener(SimulatedCoastersClient::onRenderWorldBezierHandles);
        NeoForge.EVENT_BUS.addListener(SimulatedCoastersClient::onDebugOverlayText);
        NeoForge.EVENT_BUS.addListener(SimulatedCoastersClient::onRightClickBlockWrenchAnchor);
        // HIGHEST priority puts these use-key handlers ahead of every default-priority listener
        // and ahead of the HIGH one below. Within the same priority they run in registration
        // order: dye, undye, mid-track cart, open endpoint, wrench curve, chain lift, rivet. Once
        // one cancels the event, later listeners that do not receive cancelled events are skipped,
        // so reordering these lines changes which tool wins.
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, CoasterCurveDyeApplyClient::onUseItemKey);
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, CoasterCurveUndyeApplyClient::onUseItemKey);
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, CoasterCartMidTrackPlacementClient::onUseItemKey);
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, CoasterTrackOpenEndpointOutlineClient::onUseItemKey);
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, CoasterWrenchCurveAnchorOutlineClient::onUseItemKey);
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST,
                dev.lorvivik.simulatedcoasters.client.track.ChainLiftAnchorOutlineClient::onUseItemKey);
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST,
                dev.lorvivik.simulatedcoasters.client.item.RivetPlacementOutlineClient::onUseItemKey);
        NeoForge.EVENT_BUS.addListener(
                dev.lorvivik.simulatedcoasters.client.item.RivetPlacementOutlineClient::onRightClickBlock);
        // HIGH priority runs after all the HIGHEST use-key handlers above but before
        // default-priority listeners.
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGH, SimulatedCoastersClient::onUseKeyBeforeVanillaForBezierHandle);
        NeoForge.EVENT_BUS.addListener(SimulatedCoastersClient::onClientLevelUnload);
    }

    /**
     * When the selected hotbar slot changes, this clears any pending track, cart-link or
     * chain-link selection on the stack in the slot just left. It then tells the server the old
     * slot index. The stack is cleared locally before the packet, so this tick already sees the
     * cleared state.
     */
    private static void tickClearHotbarSelectionWhenHotbarChanges(Minecraft mc) {
        LocalPlayer player = mc.player;
        if (player == null) {
            // Reset while there is no player, so after rejoining the slot is not compared against
            // one from an earlier session.
            lastHotbarSlotIndex = -1;
            return;
        }
        Inventory inv = player.getInventory();
        int selectedSlot = inv.selected;
        // Skipped on the first recorded tick and while the slot is unchanged.
        if (lastHotbarSlotIndex >= 0 && selectedSlot != lastHotbarSlotIndex) {
            ItemStack prev = inv.getItem(lastHotbarSlotIndex);
            boolean hadTrackSelection = CoasterTrackItem.hasPendingConnection(prev);
            boolean hadCartLinkSelection = CoasterCartItem.hasLinkSelection(prev);
            // A chain-link target only counts when the stack is a vanilla chain.
            boolean hadChainLinkSelection = prev.is(Items.CHAIN) && CoasterCartLinkSelection.hasLinkTarget(prev);
            if (hadTrackSelection) {
                CoasterTrackItem.clearPendingConnection(prev);
            }
            if (hadCartLinkSelection) {
                CoasterCartItem.clearLinkSelection(prev);
            }
            if (hadChainLinkSelection) {
                CoasterCartLinkSelection.clearLinkTarget(prev);
            }
            // At most one packet per slot change, and none when the old stack held no selection.
            if (hadTrackSelection || hadCartLinkSelection || hadChainLinkSelection) {
                PacketDistributor.sendToServer(new ClearCoasterTrackHotbarSelectionPayload(lastHotbarSlotIndex));
            }
        }
        // Recorded every tick, so a change is seen once, on the first tick after it.
        lastHotbarSlotIndex = selectedSlot;
    }

    private static void onRegisterEntityRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerBlockEntityRenderer(SimulatedCoastersBlocks.COASTER_ANCHORPOINT_BE.get(), ChainLiftAnchorShaftRenderer::new);
    }

    private static void onRegisterParticleProviders(RegisterParticleProvidersEvent event) {
        event.registerSpriteSet(SimulatedCoastersParticles.TRACK_SNAP_SPARK.get(), TrackSnapSparkParticle.Provider::new);
    }

    private static void onRegisterGuiLayers(RegisterGuiLayersEvent event) {
        event.registerAbove(
                VanillaGuiLayers.HOTBAR,
                ResourceLocation.fromNamespaceAndPath("simulatedcoasters", "coaster_track_placement"),
                CoasterTrackPlacementOverlayRenderer.OVERLAY
        );
    }

    private static void onClientSetup(FMLClientSetupEvent event) {
        // enqueueWork runs this on the main thread after parallel setup, where these registrations
        // and render-layer calls belong.
        event.enqueueWork(() -> {
            RadialWrenchMenu.registerBlacklistedBlock(SimulatedCoastersBlocks.COASTER_ANCHORPOINT.getId());
            PonderIndex.addPlugin(new CoastersPonderPlugin());
            OpenEndExtensionPreviewProvider.installClient(BezierHandleDragManager::openEndExtensionPreviewBlocks);
            RivetItemTooltips.register();
            BalloonItemTooltips.register();
            CoasterAnchorpointShaftModel.registerClientInit();
            ItemBlockRenderTypes.setRenderLayer(SimulatedCoastersBlocks.COASTER_CART_BLOCK.get(), RenderType.cutout());
            // skipVanillaRender always returns false, so the block entity renderer registered for
            // the same type keeps drawing alongside the Flywheel visual.
            SimpleBlockEntityVisualizer.builder(SimulatedCoastersBlocks.COASTER_ANCHORPOINT_BE.get())
                    .factory((context, blockEntity, partialTick) -> new AnchorPeerTrackCurveVisual(
                            context,
                            (CoasterAnchorpointBlockEntity) blockEntity,
                            partialTick
                    ))
                    .skipVanillaRender(be -> false)
                    .apply();
        });
    }

    /**
     * These standalone models must be registered here, or they are not baked and cannot be cached
     * in onModelBake.
     */
    private static void onRegisterAdditionalModels(ModelEvent.RegisterAdditional event) {
        CoasterCartBottomSliceRenderer.registerStandaloneModel(event);
        CoasterCartWheelAxisRenderer.registerStandaloneModels(event);
        CoasterCartItemModel.registerStandaloneModels(event);
        CoasterTrackCenterBeamModel.registerAdditional(event);
        CoasterTrackDyedBezierModels.registerAdditional(event);
        CoasterTrackAnchorJunctionModel.registerAdditional(event);
        CoasterTrackAnchorGirderModel.registerAdditional(event);
    }

    private static void onModelBake(ModelEvent.ModifyBakingResult event) {
        CoasterCartBottomSliceRenderer.cacheBottomModel(event);
        CoasterCartWheelAxisRenderer.cacheModels(event);
        CoasterCartItemModel.bakeCompositeItemModel(event);
    }

    private static void onRenderGuiLayerPost(RenderGuiLayerEvent.Post event) {
        // Drawn only after the selected-item-name layer. At most one HUD shows per frame, in this
        // order of precedence: snap hint, anchor edit status, cart edit, track smoothing, rivet
        // placement.
        if (!event.getName().equals(VanillaGuiLayers.SELECTED_ITEM_NAME)) {
            return;
        }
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

    /**
     * The hotbar check runs first, so every handler below sees stacks that were already cleared
     * this tick.
     */
    private static void onClientTickPost(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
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
        CoasterCartChainLinkOutlineClient.clientTick(mc);
        CoasterCartEditMode.clientTick(mc);
        CoasterCartEditHud.clientTick(mc);
        dev.lorvivik.simulatedcoasters.client.item.RivetPlacementOutlineClient.clientTick(mc);
        dev.lorvivik.simulatedcoasters.client.item.RivetPlacementHud.clientTick(mc);
        // The rivet animation is ticked with null when there is no client level and has to accept
        // that.
        if (mc.level instanceof ClientLevel clientLevel) {
            RivetPlacementAnimationClient.clientTick(clientLevel);
        } else {
            RivetPlacementAnimationClient.clientTick(null);
        }
        CoasterPathGraphManagerClient.clientTick();
        // These ticks need a level and are skipped entirely without one.
        if (mc.level instanceof ClientLevel tickLevel) {
            AnchorJunctionVisualRefresh.clientTickPost(tickLevel);
            CoasterCartRailSoundController.clientTick(tickLevel);
        }
        // The spine debug draw is issued from the tick, and only while Create's kinetic F3 debug
        // mode is on and a level exists.
        if (KineticDebugger.isF3DebugModeActive() && mc.level != null) {
            CoasterBezierPlacementSpineDebugRenderer.render(mc, mc.level);
        }
    }

    /**
     * An edge count of zero means nothing was traced. Edges with no endpoints means the traced
     * path has no open end.
     */
    private static void onDebugOverlayText(CustomizeGuiOverlayEvent.DebugText event) {
        if (!KineticDebugger.isF3DebugModeActive()) {
            return;
        }
        int edgeCount = CoasterPathGraphDebugRenderer.getLastContinuityHighlightEdgeCount();
        List<Vec3> endpoints = CoasterPathGraphDebugRenderer.getLastContinuityTraceEndpointWorldPositions();
        event.getLeft().add(String.format("[Simulated Coasters] path trace edges: %d", edgeCount));
        if (edgeCount == 0) {
            event.getLeft().add("  trace endpoints: (aim crosshair at coaster anchor)");
            return;
        }
        if (endpoints.isEmpty()) {
            event.getLeft().add("  trace endpoints: (none — closed loop or single vertex)");
            return;
        }
        event.getLeft().add(String.format("  trace endpoints (%d):", endpoints.size()));
        for (Vec3 p : endpoints) {
            event.getLeft().add(String.format("    %.4f %.4f %.4f", p.x, p.y, p.z));
        }
    }

    /**
     * The same partial tick is derived three times, each with the level's runsNormally flag, or
     * false without a level. Keep the three in agreement so outlines, the cart frame cache and the
     * spans interpolate to the same instant.
     */
    private static void onRenderLevelAfterBlockEntities(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        float outlinePt;
        if (mc.level instanceof ClientLevel clientLevel) {
            outlinePt = event.getPartialTick().getGameTimeDeltaPartialTick(
                    clientLevel.tickRateManager().runsNormally());
        } else {
            outlinePt = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        }
        CoasterCartPlacementPreviewRenderer.renderFrame(mc, outlinePt);
        CoasterCartHoverOutlineClient.renderFrame(mc, outlinePt);
        CoasterCartLinkSelectionOutlineRenderer.renderFrame(mc, outlinePt);
        CoasterCartChainLinkOutlineClient.renderFrame(mc, outlinePt);
        CoasterCartShearUnlinkOutlineClient.renderFrame(mc, outlinePt);
        CoasterCartEditOutlineClient.renderFrame(mc, outlinePt);
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        PoseStack poseStack = event.getPoseStack();
        Camera camera = event.getCamera();
        DeltaTracker delta = event.getPartialTick();
        if (mc.level instanceof ClientLevel frameLevel) {
            // The frame cache has to be primed before the cart world and coupling renderers below
            // read it. With no level it is not primed.
            CoasterCartClientFrameCache.beginRenderFrame(
                    frameLevel,
                    delta.getGameTimeDeltaPartialTick(frameLevel.tickRateManager().runsNormally()));
        }
        CoasterCartWorldRenderer.render(mc, poseStack, buffers, camera, delta);
        CoasterCartTrainCouplingRenderer.render(mc, poseStack, buffers, camera, delta);
        float partialTick;
        if (mc.level instanceof ClientLevel spanLevel) {
            partialTick = delta.getGameTimeDeltaPartialTick(spanLevel.tickRateManager().runsNormally());
        } else {
            partialTick = delta.getGameTimeDeltaPartialTick(false);
        }
        ChainLiftSpanRenderer.render(mc, poseStack, buffers, camera, partialTick);
        BalloonTetherRenderer.render(mc, poseStack, buffers, camera, partialTick);
        // Flushes every render type buffered above, so this geometry is drawn within this stage.
        buffers.endBatch();
    }

    /**
     * LevelEvent.Unload also fires for server levels, and only a ClientLevel clears this state.
     * Train-link state is cleared for the unloading dimension only, and everything else is cleared
     * completely.
     */
    private static void onClientLevelUnload(LevelEvent.Unload event) {
        if (event.getLevel() instanceof ClientLevel clientLevel) {
            CoasterCartClientMembership.clear();
            CoasterCartTrainLinkClientState.clearDimension(clientLevel.dimension());
            CoasterCartEditMode.clear();
            CoasterCartEditHud.clearOnLevelUnload();
            dev.lorvivik.simulatedcoasters.client.item.RivetPlacementHud.clearOnLevelUnload();
            ChainLiftAnchorOutlineClient.clearOnLevelUnload();
            AnchorPeerCurvePendingRemoval.clear();
            ChainLiftClientIndex.clearAll();
            ChainLiftRibbonMeshCache.clearAll();
            RivetPlacementAnimationClient.clearAll();
        }
    }

    /**
     * This runs after the whole level is drawn. Only the see-through line batch and the billboard
     * batches are ended here, and the pose push and pop must stay paired.
     */
    private static void onRenderWorldBezierHandles(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_LEVEL) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        PoseStack poseStack = event.getPoseStack();
        poseStack.pushPose();
        Vec3 cameraPos = mc.gameRenderer.getMainCamera().getPosition();
        Matrix4f cameraRotation = event.getModelViewMatrix();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        BezierHandleOverlay.renderWrenchRangeCurves(
                mc, poseStack, buffers, cameraPos, cameraRotation);
        buffers.endBatch(BezierHandleOverlayRenderTypes.SEE_THROUGH_LINES);
        BezierHandleOverlayRenderTypes.endTangentHandleBillboardBatches(buffers);
        poseStack.popPose();
    }

    /**
     * Client-side only: enters cart edit mode, or Bezier handle edit mode when an
     * anchorpoint was clicked, and cancels the vanilla right-click when either activates.
     */
    private static void onRightClickBlockWrenchAnchor(PlayerInteractEvent.RightClickBlock event) {
        // RightClickBlock fires on both sides, and only the client side acts here.
        if (!event.getLevel().isClientSide()) {
            return;
        }
        Level level = event.getLevel();
        BlockPos clicked = event.getPos();
        Player player = event.getEntity();
        // Cart edit mode is tried first, so it takes precedence over Bezier handle edit when both
        // could activate.
        if (CoasterCartEditMode.tryActivateFromInteract(level, player, clicked)) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
            return;
        }
        BlockPos anchorTarget = null;
        // Bezier edit is only tried when the clicked block holds an anchorpoint block entity.
        if (level.getBlockEntity(clicked) instanceof CoasterAnchorpointBlockEntity) {
            anchorTarget = clicked;
        }
        if (anchorTarget != null
                && BezierHandleEditMode.tryActivateFromInteract(level, player, anchorTarget)) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
        }
    }

    /**
     * Cancels the vanilla use action, without a hand swing, while the Bezier handle
     * drag manager asks for it to be suppressed.
     */
    private static void onUseKeyBeforeVanillaForBezierHandle(
            InputEvent.InteractionKeyMappingTriggered event) {
        // Only the use key is handled, and attack and pick presses pass through.
        if (!event.isUseItem()) {
            return;
        }
        if (BezierHandleDragManager.shouldSuppressVanillaUse(Minecraft.getInstance())) {
            event.setCanceled(true);
            // Suppresses the arm swing that a cancelled use would otherwise play.
            event.setSwingHand(false);
        }
    }

}
