/*
 * Plans, checks and commits coaster track curves between two anchorpoint blocks, and draws the
 * client preview of the curve being placed. The first anchor is stored on the held track stack.
 * tryConnect is run by clientTick every tick, with a small static cache, and on the server by
 * commitSecondAnchorOnServer through tryConnectSecondAnchorFromCurve. It checks the second anchor,
 * builds a curve and fills a PlacementInfo. finalizeAnchorToAnchorConnection then charges track
 * items. On the client it fills the preview curves; on the server it schedules a deferred batch
 * write of the primary curve and its co-smoothed neighbor legs. The frame helpers rebuild
 * BezierConnections with a new start, axis or normal at one endpoint.
 */
package dev.lorvivik.simulatedcoasters.track;

import com.simibubi.create.AllDataComponents;
import com.simibubi.create.AllSoundEvents;
import com.simibubi.create.content.trains.track.BezierConnection;
import com.simibubi.create.content.trains.track.TrackBlock;
import com.simibubi.create.content.trains.track.TrackMaterial;
import com.simibubi.create.content.trains.track.TrackPlacement;
import com.simibubi.create.foundation.utility.CreateLang;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.lorvivik.simulatedcoasters.CoasterTrackMaterials;
import dev.lorvivik.simulatedcoasters.SimulatedCoasters;
import dev.lorvivik.simulatedcoasters.SimulatedCoastersBlocks;
import dev.lorvivik.simulatedcoasters.client.track.CoasterAnchorClientSpace;
import dev.lorvivik.simulatedcoasters.client.track.CoasterCurveRailInstancing;
import dev.lorvivik.simulatedcoasters.client.track.CoasterTrackOpenEndpointOutlineClient;
import dev.lorvivik.simulatedcoasters.client.track.CoasterTrackPlacementNeighborSmoothSuppressClient;
import dev.lorvivik.simulatedcoasters.client.track.CoasterTrackPlacementOverlayRenderer;
import dev.lorvivik.simulatedcoasters.client.track.CoasterTrackPlacementSmoothHud;
import dev.lorvivik.simulatedcoasters.track.anchor.CoasterAnchorpointBlock;
import dev.lorvivik.simulatedcoasters.track.anchor.CoasterAnchorpointBlockEntity;
import dev.lorvivik.simulatedcoasters.track.graph.CoasterTrackPropagator;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import net.createmod.catnip.animation.AnimationTickHolder;
import net.createmod.catnip.animation.LerpedFloat;
import net.createmod.catnip.data.Couple;
import net.createmod.catnip.data.Iterate;
import net.createmod.catnip.data.Pair;
import net.createmod.catnip.math.AngleHelper;
import net.createmod.catnip.math.VecHelper;
import net.createmod.catnip.outliner.Outliner;
import net.createmod.catnip.theme.Color;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.jetbrains.annotations.Nullable;

/**
 * Holds only static members plus two nested types. The static client fields below keep hover and
 * preview state from one tick to the next.
 */
public final class CoasterTrackPlacement {
    private static final double COASTER_FIRST_LEG_AXIS_TIE_SQ = 0.0025;

    /**
     * Custom-data key under which the first anchor is stored as a packed BlockPos.asLong value. It
     * is read when the stack has no TRACK_CONNECTING_FROM component or is not a CoasterTrackItem.
     */
    private static final String ANCHOR_FIRST_CUSTOM_TAG = "SimulatedCoastersAnchorFirst";

    /**
     * Last PlacementInfo built by a client tryConnect call that may update the cache. It is
     * returned again while hoveringPos, lastItem, hoveringMaxed, hoveringAngle and
     * hoveringSuppressNeighborSmooth all still match. tryConnect stores the object before filling
     * it, so the cached reference ends up as the finished result.
     */
    public static PlacementInfo cached = null;
    static BlockPos hoveringPos;
    static boolean hoveringMaxed;
    static int hoveringAngle;
    static boolean hoveringSuppressNeighborSmooth;
    static ItemStack lastItem;
    /**
     * Tick counter kept by clientTick. It counts up to at most 20 while the placement stays valid
     * and drops to 0 on an invalid result or an invalid-hover preview.
     */
    static int extraTipWarmup;
    /**
     * Runs from 0 to 1. clientTick chases it to 1 for a valid connection and to 0 otherwise. It
     * drives the color mix, the line width and how much of each curve line is drawn.
     */
    static LerpedFloat animation = LerpedFloat.linear().startWithValue(0);
    /**
     * Segment count returned by the last primary curve preview. The next draw removes outline keys
     * above the new count, and clearCurvePreviewOutlines uses it to know how many keys to drop.
     */
    static int lastLineCount = 0;

    public static final int CONNECTION_VALID_GREEN = 0x95CD41;

    /** Outline color for the selected anchorpoint blocks (not the rail spline). */
    public static final int ANCHOR_SELECTION_OUTLINE_COLOR = 0x1D9CCF;

    /**
     * Rail color at full animation value. Preview lines mix from COASTER_PREVIEW_INVALID_COLOR
     * toward this as animation rises.
     */
    private static final int COASTER_PREVIEW_VALID_COLOR = 0x1D9CCF;

    /** Invalid placement preview color (e.g. “too far”). */
    private static final int COASTER_PREVIEW_INVALID_COLOR = 0xEA5C2B;

    /**
     * Outliner key prefix for primary curve rail lines, which are stored as Pair(prefix, index)
     * with indices 2i and 2i+1 per segment i.
     */
    private static final String COASTER_PLACEMENT_OUTLINE_CURVE = "curve";
    /** Neighbor co-smooth legs; distinct key prefix from {@link #COASTER_PLACEMENT_OUTLINE_CURVE}. */
    private static final String COASTER_PLACEMENT_OUTLINE_NEIGHBOR_CURVE = "curve_neighbor";
    /**
     * Endpoint marker lines use Pair(this key, id) with ids 1 to 4. The anchor and invalid-target
     * keys that follow each name a single AABB outline.
     */
    private static final String COASTER_PLACEMENT_OUTLINE_START = "start";
    private static final String COASTER_PLACEMENT_OUTLINE_ANCHOR_FIRST = "anchor_first";
    private static final String COASTER_PLACEMENT_OUTLINE_ANCHOR_HOVER = "anchor_hover";
    private static final String COASTER_PLACEMENT_OUTLINE_INVALID_TARGET = "invalid_target";

    /**
     * Highest Pair index removed by clearCoasterTrackPlacementPreviewOutlines. Its loop runs from
     * 2 up to this value, because segment i starts at index 2i.
     */
    private static final int COASTER_PLACEMENT_MAX_CURVE_LINE_KEY = 4096;

    /** Segment counts of the last drawn neighbor co-smooth previews, per index. */
    static int[] lastNeighborLineCounts = new int[0];

    /**
     * Stores the anchor twice on the stack: as a packed long in custom data and as a
     * TRACK_CONNECTING_FROM entry at the block center, with a zero axis and an up normal.
     * readAnchorFirstSelection can find it either way.
     */
    public static void setAnchorFirstSelection(ItemStack stack, BlockPos anchor) {
        BlockPos immutable = anchor.immutable();
        // copyTag returns a tag that can be changed freely. Writing it back through CustomData.of
        // keeps any other custom keys already on the stack.
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        tag.putLong(ANCHOR_FIRST_CUSTOM_TAG, immutable.asLong());
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        Vec3 center = Vec3.atCenterOf(immutable);
        stack.set(AllDataComponents.TRACK_CONNECTING_FROM,
                new TrackPlacement.ConnectingFrom(immutable, Vec3.ZERO, new Vec3(0, 1, 0), center));
    }

    public static void clearAnchorFirstSelection(ItemStack stack) {
        stack.remove(AllDataComponents.TRACK_CONNECTING_FROM);
        if (stack.has(DataComponents.CUSTOM_DATA)) {
            CompoundTag tag = stack.get(DataComponents.CUSTOM_DATA).copyTag();
            if (tag.contains(ANCHOR_FIRST_CUSTOM_TAG)) {
                tag.remove(ANCHOR_FIRST_CUSTOM_TAG);
                // When the anchor key was the only custom entry, the whole component is removed
                // rather than left as an empty tag.
                if (tag.isEmpty()) {
                    stack.remove(DataComponents.CUSTOM_DATA);
                } else {
                    stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
                }
            }
        }
    }

    /**
     * For CoasterTrackItem stacks the TRACK_CONNECTING_FROM position wins. Otherwise the custom
     * tag is used, but only when it holds a long. Returns null when neither is present.
     */
    public static BlockPos readAnchorFirstSelection(ItemStack stack) {
        if (stack.getItem() instanceof CoasterTrackItem) {
            TrackPlacement.ConnectingFrom from = stack.get(AllDataComponents.TRACK_CONNECTING_FROM);
            if (from != null) {
                return from.pos();
            }
        }
        if (!stack.has(DataComponents.CUSTOM_DATA)) {
            return null;
        }
        CompoundTag tag = stack.get(DataComponents.CUSTOM_DATA).copyTag();
        if (!tag.contains(ANCHOR_FIRST_CUSTOM_TAG, Tag.TAG_LONG)) {
            return null;
        }
        return BlockPos.of(tag.getLong(ANCHOR_FIRST_CUSTOM_TAG));
    }

    /**
     * Short-circuits on the component for coaster items and otherwise repeats
     * readAnchorFirstSelection. For example, a non-coaster stack carrying only the custom long
     * still counts as selected.
     */
    public static boolean hasAnchorFirstSelection(ItemStack stack) {
        if (stack.getItem() instanceof CoasterTrackItem && stack.has(AllDataComponents.TRACK_CONNECTING_FROM)) {
            return true;
        }
        return readAnchorFirstSelection(stack) != null;
    }

    public static void applyAnchorFirstSelection(Level level, ItemStack stack, BlockPos anchor) {
        applyAnchorFirstSelection(level, stack, anchor, null, InteractionHand.MAIN_HAND);
    }

    /**
     * Removes the old connecting-from component before writing so the new anchor replaces any
     * earlier one. On the server with a player, the stack is written back to the hand and the
     * hotbar sync carries the new anchor.
     */
    public static void applyAnchorFirstSelection(Level level, ItemStack stack, BlockPos anchor,
                                                 @Nullable Player player, InteractionHand hand) {
        stack.remove(AllDataComponents.TRACK_CONNECTING_FROM);
        setAnchorFirstSelection(stack, anchor.immutable());
        level.playSound(null, anchor, SoundEvents.ITEM_FRAME_ADD_ITEM, SoundSource.BLOCKS, 0.75f, 1.0f);
        if (!level.isClientSide && player != null) {
            player.setItemInHand(hand, stack);
            if (player instanceof ServerPlayer sp) {
                CoasterTrackHotbarSelectionSync.syncMainHand(sp, hand, anchor);
            }
        }
    }

    /**
     * Main-hand overload of the second-click connect.
     */
    public static boolean tryConnectSecondAnchorFromCurve(Level level, Player player, ItemStack stack, BlockPos secondAnchor) {
        return tryConnectSecondAnchorFromCurve(level, player, stack, secondAnchor, InteractionHand.MAIN_HAND);
    }

    /**
     * Runs a non-caching tryConnect toward secondAnchor and reports the outcome on the action bar.
     * On the server it also clears the pending selection after a valid connect. It returns false
     * on any failed precondition or invalid placement.
     */
    public static boolean tryConnectSecondAnchorFromCurve(Level level, Player player, ItemStack stack,
                                                          BlockPos secondAnchor, InteractionHand hand) {
        if (!(stack.getItem() instanceof CoasterTrackItem)) {
            return false;
        }
        if (!hasAnchorFirstSelection(stack)) {
            return false;
        }
        BlockPos first = readAnchorFirstSelection(stack);
        if (first == null || first.equals(secondAnchor)) {
            return false;
        }
        BlockState state = level.getBlockState(secondAnchor);
        if (!(state.getBlock() instanceof CoasterAnchorpointBlock)) {
            return false;
        }
        if (!(level.getBlockEntity(secondAnchor) instanceof CoasterAnchorpointBlockEntity be)) {
            return false;
        }
        // A second anchor that already has two legs is refused here, before any curve is built.
        if (be.legCount() >= 2) {
            return false;
        }
        // The extended-curve component is dropped so it cannot carry into this connection attempt.
        stack.remove(AllDataComponents.TRACK_EXTENDED_CURVE);
        // girder false, maximiseTurn true, and updatePlacementCache false, so this call never
        // touches the client hover cache.
        PlacementInfo info = tryConnect(level, player, secondAnchor, state, stack, false, true, false);
        displayPlacementActionBar(player, info);
        if (!info.valid) {
            if (!level.isClientSide) {
                AllSoundEvents.DENY.playFrom(player, 1, 1);
            }
            return false;
        }
        // The client stops after validation. Items are charged and the curve is committed only in
        // the server pass of finalizeAnchorToAnchorConnection.
        if (level.isClientSide) {
            return true;
        }
        // The hand stack is read again because finalizeAnchorToAnchorConnection may have put a
        // copied stack into that slot through inv.setItem, which leaves the earlier reference
        // stale.
        stack = player.getItemInHand(hand);
        if (stack.getItem() instanceof CoasterTrackItem) {
            CoasterTrackItem.clearPendingConnection(stack);
            player.setItemInHand(hand, stack);
            if (player instanceof ServerPlayer sp) {
                CoasterTrackHotbarSelectionSync.syncMainHand(sp, hand, null);
            }
        }
        return true;
    }

    /**
     * Server-side second click: re-applies the first anchor if the held stack does not carry it, then connects.
     */
    public static boolean commitSecondAnchorOnServer(ServerPlayer player, InteractionHand hand,
                                                     BlockPos firstAnchor, BlockPos secondAnchor) {
        // A null or BlockPos.ZERO first anchor is taken to mean no selection.
        if (firstAnchor == null || firstAnchor.equals(BlockPos.ZERO)) {
            return false;
        }
        if (firstAnchor.equals(secondAnchor)) {
            return false;
        }
        ServerLevel level = player.serverLevel();
        ItemStack stack = player.getItemInHand(hand);
        if (!(stack.getItem() instanceof CoasterTrackItem)) {
            return false;
        }
        // A pair that is already linked, or whose commit is already deferred, is reported as
        // success after clearing the selection. A repeated second click then neither builds a
        // duplicate curve nor leaves the first anchor selected.
        if (anchorsAlreadyLinked(level, firstAnchor, secondAnchor)) {
            clearServerTrackSelection(player, hand);
            return true;
        }
        if (CoasterTrackPlacementCommitDeferral.isEdgeCommitPending(level, firstAnchor, secondAnchor)) {
            clearServerTrackSelection(player, hand);
            return true;
        }
        // The first anchor is written again when the stack lacks it or names another block. The
        // hand stack is then re-read because applyAnchorFirstSelection sets it back into the hand.
        BlockPos existing = readAnchorFirstSelection(stack);
        if (existing == null || !existing.equals(firstAnchor)) {
            applyAnchorFirstSelection(level, stack, firstAnchor, player, hand);
            stack = player.getItemInHand(hand);
        }
        boolean ok = tryConnectSecondAnchorFromCurve(level, player, stack, secondAnchor, hand);
        // On failure the selection is cleared, so the player has to pick a first anchor again.
        if (!ok) {
            clearServerTrackSelection(player, hand);
        }
        return ok;
    }

    /** Clears the pending selection on the held coaster track stack and syncs the hotbar slot. */
    public static void clearServerTrackSelection(ServerPlayer player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (stack.getItem() instanceof CoasterTrackItem) {
            CoasterTrackItem.clearPendingConnection(stack);
            player.setItemInHand(hand, stack);
            CoasterTrackHotbarSelectionSync.syncMainHand(player, hand, null);
        }
    }

    /**
     * Only anchorA's peer map is checked. A link recorded only on anchorB's side gives false.
     */
    private static boolean anchorsAlreadyLinked(Level level, BlockPos anchorA, BlockPos anchorB) {
        if (level.getBlockEntity(anchorA) instanceof CoasterAnchorpointBlockEntity beA) {
            return beA.getAnchorPeerCurvesView().containsKey(anchorB);
        }
        return false;
    }

    /**
     * Client reads the local suppress state; the server reads the per-player state synced from the client.
     */
    private static boolean suppressNeighborSmoothing(Level level, Player player) {
        if (level.isClientSide) {
            return CoasterTrackPlacementNeighborSmoothSuppressClient.isSuppressNeighborSmoothing();
        }
        if (player instanceof ServerPlayer sp) {
            return CoasterTrackPlacementNeighborSmoothSuppress.isSuppress(sp.getUUID());
        }
        // On the server, a player that is not a ServerPlayer never suppresses neighbor smoothing.
        return false;
    }

    /**
     * Shared entry point for client previews and server commits. It returns early on a cache hit
     * or a Create train-track target, and otherwise delegates anchor pairs to
     * tryConnectAnchorToAnchor. Every other path ends in a too-jumbly PlacementInfo with a
     * message.
     */
    public static PlacementInfo tryConnect(Level level, Player player, BlockPos pos2, BlockState state2, ItemStack stack, boolean girder, boolean maximiseTurn,
                                           boolean updatePlacementCache) {
        Vec3 lookVec = player.getLookAngle();
        // Coarse look bucket used only as a cache key. The remainder applies to the degree value
        // alone, then the sum is truncated and divided by 8. For example, looking along +x gives
        // atan2 0, so 22.5 becomes 22 and 22/8 = 2. Looking along +z gives 90 degrees, so 112.5
        // becomes 112 and 112/8 = 14.
        int lookAngle = (int) (22.5 + AngleHelper.deg(Mth.atan2(lookVec.z, lookVec.x)) % 360.0F) / 8;
        boolean suppressNeighborSmooth = suppressNeighborSmoothing(level, player);
        // The cache is read and written only on the client, and only when the caller asks for it.
        // clientTick asks; the server second-click path does not.
        boolean touchCache = level.isClientSide && updatePlacementCache;
        if (touchCache && cached != null && pos2.equals(hoveringPos)) {
            if (stack.equals(lastItem) && hoveringMaxed == maximiseTurn && lookAngle == hoveringAngle
                && hoveringSuppressNeighborSmooth == suppressNeighborSmooth) {
                return cached;
            }
        }

        // Coaster track may not connect to or from a Create train track block. This is checked for
        // both the target and the stored connecting-from position.
        if (stack.getItem() instanceof CoasterTrackItem) {
            if (isCreateTrainTrack(state2.getBlock())) {
                return denyCoasterCrossPreview(level, pos2, stack, maximiseTurn, lookAngle, suppressNeighborSmooth);
            }
            TrackPlacement.ConnectingFrom from = stack.get(AllDataComponents.TRACK_CONNECTING_FROM);
            if (from != null && isCreateTrainTrack(level.getBlockState(from.pos()).getBlock())) {
                return denyCoasterCrossPreview(level, pos2, stack, maximiseTurn, lookAngle, suppressNeighborSmooth);
            }
        }

        // The fresh info is cached before it is filled. Later mutation by the checks and finalize
        // therefore lands in the cached object.
        PlacementInfo info = new PlacementInfo(CoasterTrackMaterials.COASTER);
        if (touchCache) {
            hoveringMaxed = maximiseTurn;
            hoveringAngle = lookAngle;
            hoveringSuppressNeighborSmooth = suppressNeighborSmooth;
            hoveringPos = pos2;
            lastItem = stack;
            cached = info;
        }

        // Non-coaster items get no first anchor here and fall through to the final second_point
        // rejection.
        BlockPos anchorFirst =
            stack.getItem() instanceof CoasterTrackItem ? readAnchorFirstSelection(stack) : null;

        if (stack.getItem() instanceof CoasterTrackItem) {
            if (!(state2.getBlock() instanceof CoasterAnchorpointBlock)) {
                return denyCoasterAnchorsOnlyPlacement(info);
            }
            if (anchorFirst == null) {
                return info.withMessage("second_point").tooJumbly();
            }
            if (anchorFirst.equals(pos2)) {
                return info.withMessage("second_point").tooJumbly();
            }
            return tryConnectAnchorToAnchor(level, player, anchorFirst, pos2, state2, stack, girder, info);
        }

        return info.withMessage("second_point").tooJumbly();
    }

    /** Anchorpoint → anchorpoint spline. */
    private static PlacementInfo tryConnectAnchorToAnchor(Level level, Player player, BlockPos anchorFirstPos,
                                                          BlockPos anchorSecondPos, BlockState anchorSecondState,
                                                          ItemStack stack, boolean girder, PlacementInfo info) {
        // This requires the exact registered anchorpoint block, which is stricter than the
        // instanceof check made in tryConnect.
        if (!anchorSecondState.is(SimulatedCoastersBlocks.COASTER_ANCHORPOINT.get())) {
            return info.withMessage("second_point").tooJumbly();
        }
        if (anchorFirstPos.equals(anchorSecondPos)) {
            return info.withMessage("second_point").tooJumbly();
        }
        // The cost is filled before the rejections below. tooJumbly does not reset requiredTracks
        // or hasRequiredTracks, so the overlay can still show a cost for an invalid pair.
        populatePreviewTrackRequirements(level, player, stack, anchorFirstPos, anchorSecondPos, info);
        // Checks run cheapest first: sub-level mismatch, span, block entities, free leg slots,
        // then facing and bend geometry. The first failure decides which message the player sees.
        if (anchorConnectionAcrossSubLevels(level, anchorFirstPos, anchorSecondPos)) {
            return info.withModTranslationKey("simulatedcoasters.track.anchor_sublevel_connection").tooJumbly();
        }
        if (anchorConnectionExceedsMaxSpan(level, anchorFirstPos, anchorSecondPos)) {
            return info.withMessage("too_far").tooJumbly();
        }
        if (!(level.getBlockEntity(anchorFirstPos) instanceof CoasterAnchorpointBlockEntity beA)
                || !(level.getBlockEntity(anchorSecondPos) instanceof CoasterAnchorpointBlockEntity beB)) {
            return info.withMessage("original_missing").tooJumbly();
        }
        if (!beA.canAcceptAnchorPeer(anchorSecondPos) || !beB.canAcceptAnchorPeer(anchorFirstPos)) {
            return info.withModTranslationKey("simulatedcoasters.track.anchor_full").tooJumbly();
        }
        BlockState anchorFirstState = level.getBlockState(anchorFirstPos);
        if (CoasterAnchorpointBlock.haveOppositeFacing(anchorFirstState, anchorSecondState)) {
            return info.withModTranslationKey("simulatedcoasters.track.anchor_opposite_facing").tooJumbly();
        }
        if (CoasterAnchorpointBlock.haveSameFacingCollinearAlongFacing(
            anchorFirstState, anchorSecondState, anchorFirstPos, anchorSecondPos)) {
            return info.withModTranslationKey("simulatedcoasters.track.anchor_same_facing_collinear").tooJumbly();
        }
        if (CoasterAnchorpointBlock.connectionHasImpossibleBend(
            anchorFirstState, anchorSecondState, anchorFirstPos, anchorSecondPos)) {
            return info.withModTranslationKey("simulatedcoasters.track.anchor_impossible_bend").tooJumbly();
        }
        if (CoasterAnchorpointBlock.connectionReversesOnSameFacingCoplanarPlane(
            level, anchorFirstPos, anchorSecondPos)) {
            return info.withModTranslationKey("simulatedcoasters.track.anchor_coplanar_plane_reversal").tooJumbly();
        }
        // The attempt writes validity, curve and endpoints into info itself, so info is returned
        // whatever the attempt decides.
        tryConnectAnchorToAnchorAttempt(level, player, anchorFirstPos, anchorSecondPos, stack, girder, info);
        return info;
    }

    private static void populatePreviewTrackRequirements(Level level, Player player, ItemStack stack,
                                                         BlockPos anchorA, BlockPos anchorB,
                                                         PlacementInfo info) {
        // With creative mode counting as enough, hasRequiredTracks is true whenever the player is
        // creative, whatever the inventory holds.
        info.requiredTracks = CoasterTrackCurveDrops.trackItemCostForAnchorPair(level, anchorA, anchorB);
        info.hasRequiredTracks =
            player.isCreative() || countCoasterTracksInInventory(player, stack) >= info.requiredTracks;
    }

    /**
     * Sums matching items over main inventory slots, the selected slot and the first offhand slot.
     * The selected slot is skipped in its natural position and visited at j == size, so it is
     * counted once, just before the offhand. With 36 slots and selected 4, the visits are 0 to 3,
     * 5 to 35, 4, then offhand 0.
     */
    private static int countCoasterTracksInInventory(Player player, ItemStack trackStack) {
        int found = 0;
        Inventory inv = player.getInventory();
        int size = inv.items.size();
        for (int j = 0; j <= size + 1; j++) {
            int i = j;
            boolean offhand = j == size + 1;
            if (j == size) {
                i = inv.selected;
            } else if (offhand) {
                i = 0;
            } else if (j == inv.selected) {
                continue;
            }
            ItemStack stackInSlot = (offhand ? inv.offhand : inv.items).get(i);
            if (stackInSlot.is(trackStack.getItem())) {
                found += stackInSlot.getCount();
            }
        }
        return found;
    }

    /**
     * Forwards to the overlay renderer, which uses the cost, whether it is affordable and whether
     * the preview is valid.
     */
    @OnlyIn(Dist.CLIENT)
    private static void updateTrackCostOverlay(Minecraft mc, Player player, ItemStack stack, int requiredTracks,
                                               boolean hasRequiredTracks, boolean validPreview) {
        CoasterTrackPlacementOverlayRenderer.updateFromPlacementPreview(mc, requiredTracks, hasRequiredTracks, validPreview);
    }

    /**
     * Shows the cost of a curve to a virtual peer while hovering a non-anchor block. validPreview
     * is passed as false because such a target is never a valid connection.
     */
    @OnlyIn(Dist.CLIENT)
    private static void updateTrackCostOverlayForPreviewEndpoints(Minecraft mc, Level level, Player player,
                                                                  ItemStack stack, BlockPos fromAnchor, BlockPos previewEnd) {
        int required = CoasterTrackCurveDrops.trackItemCostForPreviewEndpoints(level, fromAnchor, previewEnd);
        boolean hasEnough =
            player.isCreative() || countCoasterTracksInInventory(player, stack) >= required;
        updateTrackCostOverlay(mc, player, stack, required, hasEnough, false);
    }

    /**
     * @return {@code true} when anchorpoints are in different sub-levels (or exactly one is in a sub-level).
     */
    public static boolean anchorConnectionAcrossSubLevels(Level level, BlockPos anchorA, BlockPos anchorB) {
        // Sub-levels are compared by reference. Two positions outside any sub-level both give null
        // and count as the same space. Exactly one inside a sub-level counts as across.
        SubLevel subA = Sable.HELPER.getContaining(level, anchorA);
        SubLevel subB = Sable.HELPER.getContaining(level, anchorB);
        return subA != subB;
    }

    /**
     * Whether anchorpoints are too far apart for a coaster spline.
     * Checks both the block-pos delta and the world-center distance.
     */
    public static boolean anchorConnectionExceedsMaxSpan(Level level, BlockPos anchorA, BlockPos anchorB) {
        // The pair must pass both the block-grid squared distance and the squared distance between
        // world centers from worldCenter. Failing either one reports the span as too long.
        long maxSq = CoasterTrackGauge.maxCoasterCurveEndpointSpanBlocksSq();
        if (anchorA.distSqr(anchorB) > maxSq) {
            return true;
        }
        Vec3 p1 = CoasterAnchorpointBlockEntity.worldCenter(level, anchorA);
        Vec3 p2 = CoasterAnchorpointBlockEntity.worldCenter(level, anchorB);
        return p1.distanceToSqr(p2) > maxSq;
    }

    /**
     * Combined guard used by the attempt and by the preview skip checks.
     */
    public static boolean anchorConnectionTooFar(Level level, BlockPos anchorA, BlockPos anchorB) {
        return anchorConnectionAcrossSubLevels(level, anchorA, anchorB)
            || anchorConnectionExceedsMaxSpan(level, anchorA, anchorB);
    }

    /**
     * True when at least one hub already has another leg, i.e. this placement would co-smooth neighbors.
     */
    static boolean placementHasNeighborsToCoSmooth(Level level, BlockPos anchorA, BlockPos anchorB) {
        // True when either hub already has a peer other than the other hub of this placement,
        // which is when the smoothing HUD hint is shown.
        return anchorHasExistingLegsBesides(level, anchorA, anchorB)
            || anchorHasExistingLegsBesides(level, anchorB, anchorA);
    }

    /**
     * Returns on the first peer that is not excludePeer. An anchor with no block entity or no
     * other peers gives false.
     */
    private static boolean anchorHasExistingLegsBesides(Level level, BlockPos anchor, BlockPos excludePeer) {
        if (level.getBlockEntity(anchor) instanceof CoasterAnchorpointBlockEntity be) {
            for (BlockPos peer : be.getAnchorPeerCurvesView().keySet()) {
                if (!peer.equals(excludePeer)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Builds and checks the actual curve for an anchor pair. Only a fully checked curve reaches
     * finalizeAnchorToAnchorConnection.
     */
    private static void tryConnectAnchorToAnchorAttempt(Level level, Player player, BlockPos anchorFirstPos,
                                                        BlockPos anchorSecondPos, ItemStack stack, boolean girder,
                                                        PlacementInfo info) {
        // Starts invalid so that each early return below leaves the result invalid.
        info.valid = false;
        if (anchorConnectionTooFar(level, anchorFirstPos, anchorSecondPos)) {
            return;
        }
        boolean suppressNeighborSmooth = suppressNeighborSmoothing(level, player);
        CoasterAnchorBezierOptimizer.AnchorAnchorBuildResult placement = null;
        // Unless smoothing is suppressed, fixed shapes are tried in order: full circular loop,
        // half circle, quarter circle. The first builder that returns a result wins.
        if (!suppressNeighborSmooth) {
            placement = CoasterCircularLoopPlacement.tryBuildCircularLoop(
                level, anchorFirstPos, anchorSecondPos, CoasterTrackMaterials.COASTER, girder);
            if (placement == null) {
                placement = CoasterHalfCirclePlacement.tryBuildHalfCircle(
                    level, anchorFirstPos, anchorSecondPos, CoasterTrackMaterials.COASTER, girder);
            }
            if (placement == null) {
                placement = CoasterQuarterCirclePlacement.tryBuildQuarterCircle(
                    level, anchorFirstPos, anchorSecondPos, CoasterTrackMaterials.COASTER, girder);
            }
        }
        // The general optimizer is the fallback when no fixed shape fits, and the only builder
        // used while suppression is on. It receives the suppress flag.
        if (placement == null) {
            placement = CoasterAnchorBezierOptimizer.buildAnchorAnchorPlacement(
                level, anchorFirstPos, anchorSecondPos, CoasterTrackMaterials.COASTER, girder, suppressNeighborSmooth);
        }
        if (placement == null) {
            info.withMessage("too_sharp").tooJumbly();
            return;
        }
        // A built curve can still be rejected as too sharp. While suppression is on, an extra
        // minimum-radius rule applies.
        if (!CoasterAnchorBezierOptimizer.isBuiltPlacementCurveValid(placement.primary())) {
            info.withMessage("too_sharp").tooJumbly();
            return;
        }
        if (suppressNeighborSmooth
            && !CoasterAnchorBezierOptimizer.meetsAltSuppressMinCurveRadius(placement.primary())) {
            info.withMessage("too_sharp").tooJumbly();
            return;
        }
        // Leg-angle check against the other legs at the anchors, with its own message key.
        if (CoasterAnchorpointBlock.connectionBelowMinLegAngle(
            level, anchorFirstPos, anchorSecondPos, placement.primary())) {
            info.withModTranslationKey("simulatedcoasters.track.anchor_leg_angle_too_sharp").tooJumbly();
            return;
        }
        // The build result is kept with the info because finalize needs its neighbor join writes
        // or circular-loop neighbors.
        info.curve = placement.primary();
        info.anchorAnchorBuildResult = placement;
        info.pos1 = anchorFirstPos;
        info.pos2 = anchorSecondPos;
        info.anchorToAnchor = true;
        info.valid = true;
        // finalize mutates info in place, so its return value is not needed here.
        finalizeAnchorToAnchorConnection(level, player, anchorFirstPos, anchorSecondPos, stack, info);
    }

    /**
     * Charges track items, then prepares preview geometry on the client or schedules the curve
     * commit on the server. It may turn a valid info into not_enough_tracks.
     */
    private static PlacementInfo finalizeAnchorToAnchorConnection(Level level, Player player,
                                                                  BlockPos anchorA, BlockPos anchorB,
                                                                  ItemStack stack, PlacementInfo info) {
        info.requiredTracks = CoasterTrackCurveDrops.trackItemCostForAnchorPair(level, anchorA, anchorB);
        // Assumed true here; the simulate pass below sets it false when the inventory falls short.
        info.hasRequiredTracks = true;

        if (!player.isCreative()) {
            // First pass (simulate true) only counts. Second pass removes items. A shortfall found
            // in the first pass returns before anything is removed.
            for (boolean simulate : Iterate.trueAndFalse) {
                // On the client the removing pass is skipped, so inventory is only changed by the
                // server.
                if (level.isClientSide && !simulate) {
                    break;
                }
                int tracks = info.requiredTracks;
                int foundTracks = 0;
                Inventory inv = player.getInventory();
                int size = inv.items.size();
                // Same slot order as countCoasterTracksInInventory: other main slots, then the
                // selected slot, then the offhand.
                for (int j = 0; j <= size + 1; j++) {
                    int i = j;
                    boolean offhand = j == size + 1;
                    if (j == size) {
                        i = inv.selected;
                    } else if (offhand) {
                        i = 0;
                    } else if (j == inv.selected) {
                        continue;
                    }
                    ItemStack stackInSlot = (offhand ? inv.offhand : inv.items).get(i);
                    if (!stackInSlot.is(stack.getItem())) {
                        continue;
                    }
                    // Once enough is found, later matching slots are left untouched.
                    if (foundTracks >= tracks) {
                        continue;
                    }
                    int count = stackInSlot.getCount();
                    if (!simulate) {
                        // Takes only what is still owed. With 10 needed and a first slot of 6, all
                        // 6 go (0 remain). A next slot of 8 then gives min(4, 8) = 4 taken and 4
                        // remaining.
                        int remainingItems = count - Math.min(tracks - foundTracks, count);
                        // The selected-slot stack loses its pending-connection data before being
                        // copied, so the remaining items no longer carry the first anchor.
                        if (i == inv.selected) {
                            stackInSlot.remove(AllDataComponents.TRACK_CONNECTING_FROM);
                            if (stackInSlot.getItem() instanceof CoasterTrackItem) {
                                clearAnchorFirstSelection(stackInSlot);
                            }
                        }
                        // The slot gets a new stack with the remaining count, possibly zero,
                        // instead of being shrunk in place.
                        ItemStack newItem = stackInSlot.copyWithCount(remainingItems);
                        if (offhand) {
                            player.setItemInHand(InteractionHand.OFF_HAND, newItem);
                        } else {
                            inv.setItem(i, newItem);
                        }
                    }
                    // Adds the whole slot count even when only part was taken. The check above
                    // stops further removal once the total reaches the requirement.
                    foundTracks += count;
                }
                // Only the simulate pass reports a shortfall; tooJumbly also drops the curve and
                // neighbor previews.
                if (simulate && foundTracks < tracks) {
                    info.valid = false;
                    info.tooJumbly();
                    info.hasRequiredTracks = false;
                    return info.withMessage("not_enough_tracks");
                }
            }
            // Puts the selected-slot stack back into the main hand after the slot may have been
            // replaced by a copy.
            if (!level.isClientSide) {
                ItemStack selected =
                    player.getInventory().getItem(player.getInventory().selected);
                player.setItemInHand(InteractionHand.MAIN_HAND, selected);
            }
        }

        if (level.isClientSide) {
            if (info.curve != null && info.valid) {
                // Order the pair by packed position, the same order the server commit uses.
                long aL = anchorA.asLong();
                long bL = anchorB.asLong();
                BlockPos lo = aL <= bL ? anchorA : anchorB;
                BlockPos hi = aL <= bL ? anchorB : anchorA;
                // Built only for the preview; the client stores nothing on the anchors.
                PlacementSmoothingBatch batch = finalizePlacementSmoothingBatch(
                    level, lo, hi, info.curve, info.anchorAnchorBuildResult);
                BezierConnection bc = batch.primary();
                info.curve = bc;
                info.placementSmoothingNeighbors = batch.neighbors();
                // Match the preview endpoints and frames to the finalized primary curve.
                info.end1 = bc.starts.getFirst();
                info.end2 = bc.starts.getSecond();
                info.axis1 = bc.axes.getFirst();
                info.axis2 = bc.axes.getSecond();
                info.normal1 = bc.normals.getFirst();
                info.normal2 = bc.normals.getSecond();
                // Zero extents mean no straight extension beyond either endpoint is drawn for an
                // anchor-to-anchor preview.
                info.end1Extent = 0;
                info.end2Extent = 0;
                info.end2IsAnchor = true;
            }
            return info;
        }

        // Server commit. The pair is ordered by packed position so that the low anchor owns the
        // stored curve.
        if (level instanceof ServerLevel sl) {
            long aL = anchorA.asLong();
            long bL = anchorB.asLong();
            BlockPos lo = aL <= bL ? anchorA : anchorB;
            BlockPos hi = aL <= bL ? anchorB : anchorA;
            // Both block entities must still exist. Otherwise nothing is scheduled, but info is
            // still returned as it stands.
            if (level.getBlockEntity(lo) instanceof CoasterAnchorpointBlockEntity beLo
                && level.getBlockEntity(hi) instanceof CoasterAnchorpointBlockEntity) {
                PlacementInfo connectInfo = info;
                // The write is deferred and runs inside a propagator batch update. Neighbor curves
                // are therefore rebuilt from the anchors' state at commit time, not from the state
                // at click time.
                CoasterTrackPlacementCommitDeferral.scheduleGeometryCommit(sl, lo, hi, () -> {
                    CoasterTrackPropagator.runBatchUpdate(sl, () -> {
                        PlacementSmoothingBatch batch = finalizePlacementSmoothingBatch(
                            sl, lo, hi, connectInfo.curve, connectInfo.anchorAnchorBuildResult);
                        beLo.putAnchorPeerCurve(sl, hi, batch.primary());
                        putPlacementNeighborCurves(sl, batch.neighbors());
                        // The build result is released once the commit has used it.
                        connectInfo.anchorAnchorBuildResult = null;
                    });
                });
                // The hotbar sync gets a null anchor, so the client drops its first-anchor
                // selection.
                if (player instanceof ServerPlayer sp) {
                    CoasterTrackHotbarSelectionSync.syncMainHand(sp, InteractionHand.MAIN_HAND, null);
                }
                if (connectInfo.unlockLockedAnchorPeersAfterCommit) {
                    connectInfo.unlockLockedAnchorPeersAfterCommit = false;
                }
                if (connectInfo.valid) {
                    displayAnchorWrenchHintAfterPlacement(player, connectInfo.trackMaterial);
                }
            }
            return info;
        }

        return info;
    }

    private static void displayAnchorWrenchHintAfterPlacement(Player player, TrackMaterial material) {
        // Only coaster-material placements show the wrench hint.
        if (player == null || !material.id.equals(CoasterTrackMaterials.COASTER.id)) {
            return;
        }
        player.displayClientMessage(
            Component.translatable("simulatedcoasters.track.anchor_wrench_adjust_curve"),
            true);
    }

    /**
     * Builds an anchorpoint–anchorpoint spline in world space.
     */
    @Nullable
    public static BezierConnection buildAnchorAnchorBezier(Level level, BlockPos anchorA, BlockPos anchorB,
                                                           TrackMaterial material, boolean girder) {
        // Thin public wrapper around the optimizer's world-space builder.
        return CoasterAnchorBezierOptimizer.buildAnchorAnchorBezier(level, anchorA, anchorB, material, girder);
    }

    /**
     * Finalizes the primary curve and its neighbor co-smooth legs, then re-pins lifted starts on the batch anchors.
     */
    private static PlacementSmoothingBatch finalizePlacementSmoothingBatch(
            Level level, BlockPos placementLo, BlockPos placementHi, BezierConnection primary,
            @Nullable CoasterAnchorBezierOptimizer.AnchorAnchorBuildResult buildResult) {
        // Circular-loop builds already bring their neighbor legs. These skip hub syncing and
        // junction pinning, and only have their lifted starts re-pinned.
        if (buildResult != null && buildResult.circularLoopNeighbors() != null) {
            List<BezierConnection> liftBatch = new ArrayList<>(buildResult.circularLoopNeighbors().size() + 1);
            liftBatch.add(primary);
            liftBatch.addAll(buildResult.circularLoopNeighbors());
            CoasterBezierHandleEdit.repinLiftedStartsOnBatchAnchors(level, liftBatch);
            return new PlacementSmoothingBatch(
                liftBatch.get(0), List.copyOf(liftBatch.subList(1, liftBatch.size())));
        }
        // Other builds: sync both hub frames of the primary curve, rebuild neighbor legs from the
        // join writes, pin a shared start at each hub, then re-pin lifted starts over the whole
        // batch.
        BezierConnection syncedPrimary =
            syncPlacementCurveHubEndpoints(level, primary, placementLo, placementHi);
        List<BezierConnection> neighbors = List.of();
        if (buildResult != null && !buildResult.neighborJoinWrites().isEmpty()) {
            neighbors = buildPlacementNeighborCurves(
                level, buildResult.neighborJoinWrites(), placementLo, placementHi);
        }
        PlacementSmoothingBatch pinned = pinSharedPlacementJunctionFrames(
            level, placementLo, placementHi, syncedPrimary, neighbors);
        List<BezierConnection> liftBatch = new ArrayList<>(pinned.neighbors().size() + 1);
        liftBatch.add(pinned.primary());
        liftBatch.addAll(pinned.neighbors());
        // Index 0 of the batch is always the primary curve; the rest are neighbors in build order.
        CoasterBezierHandleEdit.repinLiftedStartsOnBatchAnchors(level, liftBatch);
        return new PlacementSmoothingBatch(
            liftBatch.get(0), List.copyOf(liftBatch.subList(1, liftBatch.size())));
    }

    private static void putPlacementNeighborCurves(ServerLevel level, List<BezierConnection> neighbors) {
        // Neighbors are written once per edge key. A leg that appears twice in the batch is
        // committed only on its first appearance.
        if (neighbors.isEmpty()) {
            return;
        }
        java.util.Set<String> done = new java.util.HashSet<>();
        for (BezierConnection refreshed : neighbors) {
            String k = CoasterBezierHandleEdit.edgeKey(refreshed);
            if (done.add(k)) {
                commitExistingAnchorPeerCurve(level, refreshed);
            }
        }
    }

    /**
     * Overwrites the curve on whichever endpoint's block entity already stores it for the other
     * endpoint. If neither does, it writes to the endpoint with the lower packed position.
     */
    private static void commitExistingAnchorPeerCurve(ServerLevel level, BezierConnection primaryCurve) {
        BlockPos a = primaryCurve.bePositions.getFirst();
        BlockPos b = primaryCurve.bePositions.getSecond();
        for (BlockPos host : List.of(a, b)) {
            if (level.getBlockEntity(host) instanceof CoasterAnchorpointBlockEntity ape) {
                BlockPos peer = host.equals(a) ? b : a;
                if (ape.getAnchorPeerCurvesView().containsKey(peer)) {
                    ape.putAnchorPeerCurve(level, peer, primaryCurve);
                    return;
                }
            }
        }
        long aL = a.asLong();
        long bL = b.asLong();
        BlockPos lo = aL <= bL ? a : b;
        BlockPos hi = aL <= bL ? b : a;
        if (level.getBlockEntity(lo) instanceof CoasterAnchorpointBlockEntity loBe) {
            loBe.putAnchorPeerCurve(level, hi, primaryCurve);
        }
    }

    /**
     * Gives every leg incident to a placement hub the same start point at that hub, with a frame resolved per leg.
     * Replaces curves instead of mutating them.
     */
    private static PlacementSmoothingBatch pinSharedPlacementJunctionFrames(
            Level level, BlockPos placementLo, BlockPos placementHi,
            BezierConnection primary, List<BezierConnection> neighbors) {
        // Index 0 is the primary curve. Each replacement goes back into the same index, so the
        // primary and neighbor order survives.
        ArrayList<BezierConnection> all = new ArrayList<>(neighbors.size() + 1);
        all.add(primary);
        all.addAll(neighbors);
        // The primary curve touches both hubs, so it is replaced twice, once per hub. Neighbors
        // touching one hub are replaced once.
        for (BlockPos hub : new BlockPos[] { placementLo, placementHi }) {
            BlockPos placementPeer = placementPeerAtHub(hub, placementLo, placementHi);
            // The shared start is resolved once per hub, so every leg meeting that hub gets the
            // same point.
            Vec3 sharedStart =
                resolvePlacementStartAtHub(level, hub, placementPeer, CoasterAnchorpointBlockEntity.worldCenter(level, hub));
            for (int i = 0; i < all.size(); i++) {
                BezierConnection c = all.get(i);
                if (!c.bePositions.getFirst().equals(hub) && !c.bePositions.getSecond().equals(hub)) {
                    continue;
                }
                Vec3 axis = hub.equals(c.bePositions.getFirst()) ? c.axes.getFirst() : c.axes.getSecond();
                // Legs with a near-zero axis at this hub keep their stored frame.
                if (axis.lengthSqr() < 1e-12) {
                    continue;
                }
                axis = axis.normalize();
                Vec3 normal =
                    resolvePlacementNormalAtHub(level, hub, placementPeer, axis);
                BezierConnection updated =
                    withStartAndFrameAtEndpoint(level, c, hub, sharedStart, axis, normal);
                // Handle lengths move to the replacement curve so rebuilding the frame does not
                // reset them.
                CoasterPeerCurveHandleLengths.carryLengthsToReplacement(c, updated);
                all.set(i, updated);
            }
        }
        return new PlacementSmoothingBatch(all.get(0), List.copyOf(all.subList(1, all.size())));
    }

    private static List<BezierConnection> buildPlacementNeighborCurves(
            Level level, List<CoasterAnchorBezierOptimizer.NeighborJoinAxisWrite> writes,
            BlockPos placementLo, BlockPos placementHi) {
        if (writes.isEmpty()) {
            return List.of();
        }
        // Writes are grouped per leg before any curve is built. Several writes on one leg then
        // apply to a single curve in sequence.
        LinkedHashMap<String, List<CoasterAnchorBezierOptimizer.NeighborJoinAxisWrite>> byCurve =
            neighborJoinWritesByCurve(writes);
        List<BezierConnection> out = new ArrayList<>(byCurve.size());
        for (List<CoasterAnchorBezierOptimizer.NeighborJoinAxisWrite> curveWrites : byCurve.values()) {
            BezierConnection preview =
                curveFromNeighborJoinWrites(level, curveWrites, placementLo, placementHi);
            if (preview != null) {
                out.add(preview);
            }
        }
        return out;
    }

    /**
     * Fetches one committed leg at the shared anchor and re-aims its axis there, keeping the peer
     * end. It returns null for a zero axis, a repeated shared-to-remote pair in seen, a missing or
     * non-coaster curve, or a curve not ending at the shared anchor.
     */
    @Nullable
    private static BezierConnection refreshedCurveFromNeighborJoinWrite(
            Level level, CoasterAnchorBezierOptimizer.NeighborJoinAxisWrite w,
            java.util.Set<String> seen) {
        BlockPos shared = w.sharedAnchor();
        BlockPos remote = w.remotePos();
        Vec3 axis = w.axisIntoCurveAtSharedAnchor();
        if (axis.lengthSqr() < 1e-12) {
            return null;
        }
        if (!seen.add(shared.asLong() + ":" + remote.asLong())) {
            return null;
        }
        BezierConnection raw = null;
        if (level.getBlockEntity(shared) instanceof CoasterAnchorpointBlockEntity ape) {
            raw = ape.getAnchorPeerCurvesView().get(remote);
        }
        if (raw == null) {
            return null;
        }
        BezierConnection p = raw.isPrimary() ? raw : raw.secondary();
        if (!p.getMaterial().id.equals(CoasterTrackMaterials.COASTER.id)) {
            return null;
        }
        boolean atShared =
            p.bePositions.getFirst().equals(shared) || p.bePositions.getSecond().equals(shared);
        if (!atShared) {
            return null;
        }
        BezierConnection refreshed =
            curveWithAxisAtEndpointPreservingPeerForJoin(level, p, shared, axis);
        CoasterPeerCurveHandleLengths.copyEdgeLengths(p, refreshed);
        return refreshed;
    }

    private static String canonicalAnchorPairKey(BlockPos a, BlockPos b) {
        long al = a.asLong();
        long bl = b.asLong();
        // Order-free key for an anchor pair. Packed values 5 and 3 give "3:5" in either argument
        // order.
        return al <= bl ? al + ":" + bl : bl + ":" + al;
    }

    /**
     * Deduplicates by the directed shared:remote key but groups by the undirected pair key. Writes
     * made from both ends of one leg land in the same list, in first-seen order kept by the
     * LinkedHashMap. Zero-axis writes are dropped.
     */
    private static LinkedHashMap<String, List<CoasterAnchorBezierOptimizer.NeighborJoinAxisWrite>>
        neighborJoinWritesByCurve(
            List<CoasterAnchorBezierOptimizer.NeighborJoinAxisWrite> writes) {
        LinkedHashMap<String, List<CoasterAnchorBezierOptimizer.NeighborJoinAxisWrite>> byCurve =
            new LinkedHashMap<>();
        java.util.Set<String> seenWrite = new java.util.HashSet<>();
        for (CoasterAnchorBezierOptimizer.NeighborJoinAxisWrite w : writes) {
            if (w.axisIntoCurveAtSharedAnchor().lengthSqr() < 1e-12) {
                continue;
            }
            String writeKey = w.sharedAnchor().asLong() + ":" + w.remotePos().asLong();
            if (!seenWrite.add(writeKey)) {
                continue;
            }
            byCurve.computeIfAbsent(canonicalAnchorPairKey(w.sharedAnchor(), w.remotePos()), k -> new ArrayList<>())
                .add(w);
        }
        return byCurve;
    }

    /**
     * Reads the committed curve stored at anchor for peer. It uses the secondary() form when the
     * stored one is not primary. It returns null for non-coaster material or when the curve does
     * not end at anchor.
     */
    @Nullable
    private static BezierConnection fetchCommittedNeighborCurve(Level level, BlockPos anchor,
                                                                 BlockPos peer) {
        if (!(level.getBlockEntity(anchor) instanceof CoasterAnchorpointBlockEntity ape)) {
            return null;
        }
        BezierConnection raw = ape.getAnchorPeerCurvesView().get(peer);
        if (raw == null) {
            return null;
        }
        BezierConnection p = raw.isPrimary() ? raw : raw.secondary();
        if (!p.getMaterial().id.equals(CoasterTrackMaterials.COASTER.id)) {
            return null;
        }
        boolean atAnchor =
            p.bePositions.getFirst().equals(anchor) || p.bePositions.getSecond().equals(anchor);
        return atAnchor ? p : null;
    }

    /**
     * Applies every neighbor axis write for one committed leg in order.
     */
    @Nullable
    private static BezierConnection curveFromNeighborJoinWrites(
            Level level, List<CoasterAnchorBezierOptimizer.NeighborJoinAxisWrite> writes,
            BlockPos placementLo, BlockPos placementHi) {
        if (writes.isEmpty()) {
            return null;
        }
        // The base curve comes from the first write's shared and remote anchors. Every write in
        // the group names the same pair, in one order or the other.
        BezierConnection current = fetchCommittedNeighborCurve(level, writes.get(0).sharedAnchor(),
            writes.get(0).remotePos());
        if (current == null) {
            return null;
        }
        // Writes apply in list order; each one starts from the curve left by the previous one.
        // Writes with a zero axis, or whose shared anchor is not an endpoint, are skipped.
        for (CoasterAnchorBezierOptimizer.NeighborJoinAxisWrite w : writes) {
            Vec3 axis = w.axisIntoCurveAtSharedAnchor();
            if (axis.lengthSqr() < 1e-12) {
                continue;
            }
            BlockPos shared = w.sharedAnchor();
            if (!current.bePositions.getFirst().equals(shared)
                && !current.bePositions.getSecond().equals(shared)) {
                continue;
            }
            BezierConnection before = current;
            current = applyPlacementNeighborJoinWrite(level, current, w, placementLo, placementHi);
            // Handle lengths carry forward through each step so repeated rebuilds keep them.
            CoasterPeerCurveHandleLengths.copyEdgeLengths(before, current);
        }
        return current;
    }

    /**
     * Applies one neighbor axis write to one end of a leg.
     */
    private static BezierConnection applyPlacementNeighborJoinWrite(
            Level level, BezierConnection bc, CoasterAnchorBezierOptimizer.NeighborJoinAxisWrite write,
            BlockPos placementLo, BlockPos placementHi) {
        BlockPos shared = write.sharedAnchor();
        Vec3 axis = write.axisIntoCurveAtSharedAnchor();
        // At a placement hub the frame goes through the same hub sync as the primary curve, so the
        // neighbor meets the new leg consistently.
        if (isPlacementSpanEndpoint(shared, placementLo, placementHi)) {
            BlockPos placementPeer = placementPeerAtHub(shared, placementLo, placementHi);
            return syncPlacementHubEndpointFrame(level, bc, shared, placementPeer, axis);
        }
        // Away from the hubs the leg keeps its own start and takes the anchor face normal, with
        // joint bank, for the new axis. A curve with no endpoint data there comes back unchanged.
        CoasterBezierEndpointData at = CoasterBezierEndpointData.at(bc, shared);
        if (at == null) {
            return bc;
        }
        Vec3 normal = anchorFaceNormalForAxis(level, shared, axis);
        return withStartAndFrameAtEndpoint(level, bc, shared, at.start(), axis, normal);
    }

    private static boolean isPlacementSpanEndpoint(BlockPos anchor, BlockPos placementLo,
                                                   BlockPos placementHi) {
        return anchor.equals(placementLo) || anchor.equals(placementHi);
    }

    @OnlyIn(Dist.CLIENT)
    private static void drawNeighborSmoothPreviewCurves(Level level, List<BezierConnection> curves, int railColor) {
        // Old neighbor outlines are cleared first. A batch with fewer neighbors than last tick
        // then leaves no stale legs behind.
        clearNeighborCurvePreviewOutlines();
        if (curves.isEmpty()) {
            return;
        }
        double previewLift = CoasterTrackGauge.coasterPreviewSpineVerticalBumpBlocks();
        // Each neighbor's segment count is stored by index for the next clear; keys run
        // curve_neighbor0, curve_neighbor1 and so on.
        lastNeighborLineCounts = new int[curves.size()];
        for (int i = 0; i < curves.size(); i++) {
            String key = COASTER_PLACEMENT_OUTLINE_NEIGHBOR_CURVE + i;
            lastNeighborLineCounts[i] = drawCurvePreview(
                level, curves.get(i), key, railColor, previewLift, 0);
        }
    }

    /** The other endpoint of the placement span. */
    private static BlockPos placementPeerAtHub(BlockPos hub, BlockPos placementLo, BlockPos placementHi) {
        return hub.equals(placementLo) ? placementHi : placementLo;
    }

    /**
     * Re-seats one hub end of a coaster leg with the given axis, keeping the leg's own start and
     * normal when usable. Non-coaster curves, and curves not ending at the hub, come back
     * unchanged.
     */
    private static BezierConnection syncPlacementHubEndpointFrame(
            Level level, BezierConnection bc, BlockPos hub, BlockPos placementPeer, Vec3 axisIntoCurve) {
        if (!bc.getMaterial().id.equals(CoasterTrackMaterials.COASTER.id)) {
            return bc;
        }
        if (!bc.bePositions.getFirst().equals(hub) && !bc.bePositions.getSecond().equals(hub)) {
            return bc;
        }
        // A near-zero axis is passed through unnormalized instead of being scaled up.
        Vec3 axis = axisIntoCurve.lengthSqr() < 1e-12 ? axisIntoCurve : axisIntoCurve.normalize();
        Vec3 start =
            resolvePlacementStartForSmoothedLegAtHub(level, bc, hub, placementPeer);
        Vec3 normal = resolvePlacementNormalForSmoothedLegAtHub(
            level, bc, hub, placementPeer, axis);
        return withStartAndFrameAtEndpoint(level, bc, hub, start, axis, normal);
    }

    /** Keeps the curve's own start at the hub; falls back to the resolved hub start when it has none there. */
    private static Vec3 resolvePlacementStartForSmoothedLegAtHub(
            Level level, BezierConnection bc, BlockPos hub, BlockPos placementPeer) {
        CoasterBezierEndpointData at = CoasterBezierEndpointData.at(bc, hub);
        if (at != null) {
            return at.start();
        }
        return resolvePlacementStartAtHub(
            level, hub, placementPeer, CoasterAnchorpointBlockEntity.worldCenter(level, hub));
    }

    /** Keep the curve's normal if usable for this tangent, else fall back to the resolved hub normal. */
    private static Vec3 resolvePlacementNormalForSmoothedLegAtHub(
            Level level, BezierConnection bc, BlockPos hub, BlockPos placementPeer, Vec3 axisIntoCurve) {
        CoasterBezierEndpointData at = CoasterBezierEndpointData.at(bc, hub);
        if (at != null && at.normal().lengthSqr() > 1e-12) {
            Vec3 axis = axisIntoCurve.lengthSqr() < 1e-12 ? axisIntoCurve : axisIntoCurve.normalize();
            Vec3 ref = at.normal().normalize();
            // Removes the axis component from the stored normal. Normal (0,1,0) with axis (1,0,0)
            // has dot 0 and stays (0,1,0). A normal parallel to the axis leaves nothing and falls
            // through to the hub normal.
            Vec3 inPlane = ref.subtract(axis.scale(ref.dot(axis)));
            if (inPlane.lengthSqr() > 1e-12) {
                return inPlane.normalize();
            }
        }
        return resolvePlacementNormalAtHub(level, hub, placementPeer, axisIntoCurve);
    }

    /**
     * Syncs both hub endpoint frames of the primary placement curve, using its own stored axes.
     */
    private static BezierConnection syncPlacementCurveHubEndpoints(Level level, BezierConnection bc,
                                                                   BlockPos placementLo, BlockPos placementHi) {
        if (!bc.getMaterial().id.equals(CoasterTrackMaterials.COASTER.id)) {
            return bc;
        }
        // Both axes are read before the first sync replaces bc, so each hub uses the curve's
        // original stored axis.
        Vec3 axisLo = bc.axes.getFirst();
        Vec3 axisHi = bc.axes.getSecond();
        bc = syncPlacementHubEndpointFrame(level, bc, placementLo, placementPeerAtHub(placementLo, placementLo, placementHi), axisLo);
        return syncPlacementHubEndpointFrame(level, bc, placementHi, placementPeerAtHub(placementHi, placementLo, placementHi), axisHi);
    }

    /**
     * preservePeerEndpoint true changes only the edited end's axis and re-projects its normal,
     * leaving both starts. False also re-seats an edited anchorpoint end at its world center, with
     * a fresh face normal from geometry and joint bank.
     */
    private static BezierConnection withAxisAtEndpoint(Level level, BezierConnection bc, BlockPos endpoint,
                                                       Vec3 newAxis, boolean preservePeerEndpoint) {
        // Coaster axes are kept normalized.
        if (bc.getMaterial().id.equals(CoasterTrackMaterials.COASTER.id) && newAxis.lengthSqr() > 1e-12) {
            newAxis = newAxis.normalize();
        }
        // Only the edited endpoint's axis and normal change; starts stay as stored.
        if (preservePeerEndpoint && bc.getMaterial().id.equals(CoasterTrackMaterials.COASTER.id)) {
            Vec3 s1 = bc.starts.getFirst();
            Vec3 s2 = bc.starts.getSecond();
            Vec3 a1 = bc.axes.getFirst();
            Vec3 a2 = bc.axes.getSecond();
            Vec3 n1 = bc.normals.getFirst();
            Vec3 n2 = bc.normals.getSecond();
            // Both branches match only when the two endpoints are the same block.
            if (bc.bePositions.getFirst().equals(endpoint)) {
                a1 = newAxis;
                n1 = orthonormalFaceNormalForAxis(level, endpoint, n1, newAxis);
            }
            if (bc.bePositions.getSecond().equals(endpoint)) {
                a2 = newAxis;
                n2 = orthonormalFaceNormalForAxis(level, endpoint, n2, newAxis);
            }
            return new BezierConnection(Couple.create(bc.bePositions.getFirst(), bc.bePositions.getSecond()),
                Couple.create(s1, s2), Couple.create(a1, a2), Couple.create(n1, n2), bc.isPrimary(),
                bc.hasGirder, bc.getMaterial());
        }
        Vec3 s1x = bc.starts.getFirst();
        Vec3 s2x = bc.starts.getSecond();
        Vec3 a1x = bc.axes.getFirst();
        Vec3 a2x = bc.axes.getSecond();
        Vec3 n1x = bc.normals.getFirst();
        Vec3 n2x = bc.normals.getSecond();
        if (bc.bePositions.getFirst().equals(endpoint)) {
            a1x = newAxis;
        }
        if (bc.bePositions.getSecond().equals(endpoint)) {
            a2x = newAxis;
        }
        // An edited anchorpoint endpoint is re-seated at the anchor's world center with a fresh face normal.
        if (bc.bePositions.getFirst().equals(endpoint) && level.getBlockState(endpoint).getBlock() instanceof CoasterAnchorpointBlock) {
            s1x = CoasterAnchorpointBlockEntity.worldCenter(level, endpoint);
            n1x = anchorEndpointNormal(level, endpoint, newAxis);
        } else if (bc.bePositions.getSecond().equals(endpoint) && level.getBlockState(endpoint).getBlock() instanceof CoasterAnchorpointBlock) {
            s2x = CoasterAnchorpointBlockEntity.worldCenter(level, endpoint);
            n2x = anchorEndpointNormal(level, endpoint, newAxis);
        }
        return new BezierConnection(Couple.create(bc.bePositions.getFirst(), bc.bePositions.getSecond()),
            Couple.create(s1x, s2x), Couple.create(a1x, a2x), Couple.create(n1x, n2x), bc.isPrimary(),
            bc.hasGirder, bc.getMaterial());
    }

    /** Geometric face normal before the joint bank is applied. */
    public static Vec3 anchorGeometricFaceNormal(Level level, BlockPos anchorPos, Vec3 axisIntoCurve) {
        return anchorEndpointNormalGeometric(level, anchorPos, axisIntoCurve);
    }

    /** Face normal from geometry with the anchor's joint bank applied. */
    public static Vec3 anchorFaceNormalForAxis(Level level, BlockPos anchorPos, Vec3 axisIntoCurve) {
        return anchorEndpointNormal(level, anchorPos, axisIntoCurve);
    }

    /** Hub start from an existing leg so further edges do not snap to the block center. */
    public static Vec3 resolvePlacementStartAtHub(Level level, BlockPos hub, BlockPos newPeer, Vec3 fallbackWorldCenter) {
        // When the hub already has another leg, the new start comes from that leg's axis through
        // the lifted world center. Otherwise the given fallback center is used.
        CoasterBezierEndpointData incident = incidentHubEndpointFromExistingLeg(level, hub, newPeer);
        if (incident != null) {
            return CoasterBezierHandleEdit.liftedWorldCenterFromCanonicalTangent(level, hub, incident.axis());
        }
        return fallbackWorldCenter;
    }

    /** Hub face normal from the same incident leg that defines {@link #resolvePlacementStartAtHub}. */
    public static Vec3 resolvePlacementNormalAtHub(Level level, BlockPos hub, BlockPos newPeer, Vec3 axisIntoNewLeg) {
        // Uses the other leg's normal with its component along the new axis removed. If that
        // leaves nothing, the anchor face normal is used, flipped when it points away from the
        // other leg's normal.
        CoasterBezierEndpointData incident = incidentHubEndpointFromExistingLeg(level, hub, newPeer);
        if (incident != null && incident.normal().lengthSqr() > 1e-12) {
            Vec3 axis = axisIntoNewLeg.lengthSqr() < 1e-12 ? axisIntoNewLeg : axisIntoNewLeg.normalize();
            Vec3 ref = incident.normal().normalize();
            Vec3 inPlane = ref.subtract(axis.scale(ref.dot(axis)));
            if (inPlane.lengthSqr() > 1e-12) {
                return inPlane.normalize();
            }
            Vec3 fallback = anchorFaceNormalForAxis(level, hub, axis);
            // A negative dot means the face normal points against the existing leg's, so it is
            // negated to keep the junction from flipping.
            if (fallback.lengthSqr() > 1e-12 && fallback.normalize().dot(ref) < 0) {
                return fallback.scale(-1);
            }
            return fallback;
        }
        return anchorFaceNormalForAxis(level, hub, axisIntoNewLeg);
    }

    /** Start at {@code hub} of an existing leg other than the one to {@code excludePeer}, or null. */
    @Nullable
    public static Vec3 storedHubStartFromIncidentCurve(Level level, BlockPos hub, BlockPos excludePeer) {
        CoasterBezierEndpointData at = incidentHubEndpointFromExistingLeg(level, hub, excludePeer);
        return at == null ? null : at.start();
    }

    /**
     * Endpoint frame at {@code hub} of the existing leg with the lowest peer position, excluding {@code excludePeer}.
     */
    @Nullable
    static CoasterBezierEndpointData incidentHubEndpointFromExistingLeg(Level level, BlockPos hub, BlockPos excludePeer) {
        // Scans every other peer and keeps the lowest packed position. The chosen leg then does
        // not depend on map iteration order. Null entries and excludePeer are skipped.
        if (level.getBlockEntity(hub) instanceof CoasterAnchorpointBlockEntity be) {
            BlockPos bestPeer = null;
            BezierConnection best = null;
            for (java.util.Map.Entry<BlockPos, BezierConnection> e : be.getAnchorPeerCurvesView().entrySet()) {
                BlockPos peer = e.getKey();
                if (peer.equals(excludePeer)) {
                    continue;
                }
                BezierConnection c = e.getValue();
                if (c == null) {
                    continue;
                }
                if (bestPeer == null || peer.asLong() < bestPeer.asLong()) {
                    bestPeer = peer.immutable();
                    best = c;
                }
            }
            if (best == null) {
                return null;
            }
            // The endpoint frame is read from the primary orientation of the chosen curve.
            BezierConnection p = best.isPrimary() ? best : best.secondary();
            return CoasterBezierEndpointData.at(p, hub);
        }
        return null;
    }

    /**
     * Reference direction in the anchor mounting plane (perpendicular to local up).
     * On FACING UP/DOWN, uses the horizontal clockwise neighbor of {@code FACING}; on side faces, world up.
     */
    public static Vec3 anchorMountingPlaneReference(Level level, BlockPos anchorPos) {
        BlockState state = level.getBlockState(anchorPos);
        // Falls back to UP when the state has no FACING property.
        Direction facing = state.hasProperty(CoasterAnchorpointBlock.FACING)
            ? state.getValue(CoasterAnchorpointBlock.FACING)
            : Direction.UP;
        Direction refDir = null;
        // Y-facing anchors take a direction rotated about Y. Side-facing anchors start from world
        // up.
        if (facing.getAxis() == Direction.Axis.Y) {
            refDir = facing.getClockWise(Direction.Axis.Y);
        } else {
            refDir = Direction.UP;
        }
        Vec3 localUp = CoasterAnchorpointBlockEntity.localUp(level, anchorPos);
        Vec3 ref = Vec3.atLowerCornerOf(refDir.getNormal());
        ref = ref.subtract(localUp.scale(localUp.dot(ref)));
        // If the reference lies along local up, a second direction is tried. For example, with
        // local up (0,1,0) and refDir UP the result is zero, so a NORTH anchor retries with its
        // clockwise neighbor EAST, giving (1,0,0).
        if (ref.lengthSqr() < 1e-10) {
            refDir = facing.getAxis() == Direction.Axis.Y
                ? facing.getCounterClockWise(Direction.Axis.Y)
                : facing.getClockWise(Direction.Axis.Y);
            ref = Vec3.atLowerCornerOf(refDir.getNormal());
            ref = ref.subtract(localUp.scale(localUp.dot(ref)));
        }
        // Last fallback when both candidates collapse: world X.
        if (ref.lengthSqr() < 1e-10) {
            ref = new Vec3(1, 0, 0);
        }
        return ref.normalize();
    }

    /**
     * Direction ⊥ {@code axisUnit} at the hub: strip {@link #anchorMountingPlaneReference}'s component along the
     * tangent; if degenerate, use local up cross tangent, then world X.
     */
    public static Vec3 anchorFacingPerpendicularToAxis(Level level, BlockPos anchorPos, Vec3 axisUnit) {
        Vec3 ref = anchorMountingPlaneReference(level, anchorPos);
        // The tangent component is removed. If the reference is parallel to the tangent, local up
        // crossed with the tangent is used: (0,1,0)×(1,0,0) = (0,0,-1).
        Vec3 inPlane = ref.subtract(axisUnit.scale(axisUnit.dot(ref)));
        if (inPlane.lengthSqr() < 1e-10) {
            Vec3 localUp = CoasterAnchorpointBlockEntity.localUp(level, anchorPos);
            inPlane = localUp.cross(axisUnit);
        }
        // World X, with its tangent component removed, is the last resort.
        if (inPlane.lengthSqr() < 1e-10) {
            Vec3 x = new Vec3(1, 0, 0);
            inPlane = x.subtract(axisUnit.scale(axisUnit.dot(x)));
        }
        return inPlane.normalize();
    }

    /** Face normal from local up projected ⊥ axis. */
    private static Vec3 anchorEndpointNormalGeometric(Level level, BlockPos anchorPos, Vec3 axisIntoCurve) {
        Vec3 localUp = CoasterAnchorpointBlockEntity.localUp(level, anchorPos);
        // A near-zero axis is treated as world up.
        Vec3 axis = axisIntoCurve.lengthSqr() < 1e-10
            ? new Vec3(0, 1, 0)
            : axisIntoCurve.normalize();
        Vec3 n = localUp.subtract(axis.scale(axis.dot(localUp)));
        // When local up lies along the axis, the normal is built from the in-plane side direction
        // by a cross product, trying the reverse order if the first is zero.
        if (n.lengthSqr() < 1e-10) {
            Vec3 side = anchorFacingPerpendicularToAxis(level, anchorPos, axis);
            n = axis.cross(side);
            if (n.lengthSqr() < 1e-10) {
                n = side.cross(axis);
            }
        }
        return n.normalize();
    }

    /**
     * Geometric normal first, then the anchor's joint bank applied by CoasterBezierHandleEdit.
     * Without an anchorpoint block entity the geometric normal is only re-orthogonalized.
     */
    private static Vec3 anchorEndpointNormal(Level level, BlockPos anchorPos, Vec3 axisIntoCurve) {
        Vec3 axis = axisIntoCurve.lengthSqr() < 1e-10
            ? new Vec3(0, 1, 0)
            : axisIntoCurve.normalize();
        Vec3 n0 = anchorEndpointNormalGeometric(level, anchorPos, axis);
        if (!(level.getBlockEntity(anchorPos) instanceof CoasterAnchorpointBlockEntity be)) {
            return orthonormalToAxis(n0, axis);
        }
        return CoasterBezierHandleEdit.jointBankFaceNormalAfterGeometric(
            level, anchorPos, axis, n0, be.getJointBankRadians());
    }

    /**
     * Sets the normal at one anchor endpoint from a reference normal, keeping that endpoint's axis.
     */
    public static BezierConnection curveWithReferenceNormalAtAnchorEndpoint(Level level, BezierConnection bc, BlockPos anchorPos,
                                                                             Vec3 referenceNormal) {
        // An anchorPos matching neither endpoint reads the second axis; withFrameAtEndpoint then
        // changes nothing.
        Vec3 axis = bc.bePositions.getFirst().equals(anchorPos) ? bc.axes.getFirst() : bc.axes.getSecond();
        return withFrameAtEndpoint(level, bc, anchorPos, axis, referenceNormal);
    }

    /**
     * Set both the endpoint axis and normal at one endpoint together.
     * Non-edited endpoint fields stay at their stored values.
     */
    private static BezierConnection withFrameAtEndpoint(Level level, BezierConnection bc, BlockPos endpoint,
                                                        Vec3 newAxis, Vec3 newNormal) {
        // Starts stay as stored. Only the matching end gets the new axis, and a normal made
        // perpendicular to it.
        Vec3 a1 = bc.axes.getFirst();
        Vec3 a2 = bc.axes.getSecond();
        Vec3 n1 = bc.normals.getFirst();
        Vec3 n2 = bc.normals.getSecond();
        if (bc.bePositions.getFirst().equals(endpoint)) {
            a1 = newAxis;
            n1 = orthonormalToAxis(newNormal, newAxis, level, endpoint);
        }
        if (bc.bePositions.getSecond().equals(endpoint)) {
            a2 = newAxis;
            n2 = orthonormalToAxis(newNormal, newAxis, level, endpoint);
        }
        return new BezierConnection(Couple.create(bc.bePositions.getFirst(), bc.bePositions.getSecond()),
            Couple.create(bc.starts.getFirst(), bc.starts.getSecond()),
            Couple.create(a1, a2), Couple.create(n1, n2),
            bc.isPrimary(), bc.hasGirder, bc.getMaterial());
    }

    /** Apply both start position and the new frame at one endpoint. */
    private static BezierConnection withStartAndFrameAtEndpoint(Level level, BezierConnection bc, BlockPos endpoint,
                                                                Vec3 newStart, Vec3 newAxis, Vec3 newNormal) {
        // As withFrameAtEndpoint, but the start of the matching end is also replaced.
        Vec3 s1 = bc.starts.getFirst();
        Vec3 s2 = bc.starts.getSecond();
        Vec3 a1 = bc.axes.getFirst();
        Vec3 a2 = bc.axes.getSecond();
        Vec3 n1 = bc.normals.getFirst();
        Vec3 n2 = bc.normals.getSecond();
        if (bc.bePositions.getFirst().equals(endpoint)) {
            s1 = newStart;
            a1 = newAxis;
            n1 = orthonormalToAxis(newNormal, newAxis, level, endpoint);
        }
        if (bc.bePositions.getSecond().equals(endpoint)) {
            s2 = newStart;
            a2 = newAxis;
            n2 = orthonormalToAxis(newNormal, newAxis, level, endpoint);
        }
        return new BezierConnection(Couple.create(bc.bePositions.getFirst(), bc.bePositions.getSecond()),
            Couple.create(s1, s2), Couple.create(a1, a2), Couple.create(n1, n2),
            bc.isPrimary(), bc.hasGirder, bc.getMaterial());
    }

    /**
     * Projects the normal onto the plane ⊥ axis. If degenerate, falls back to world up, then world X.
     */
    private static Vec3 orthonormalToAxis(Vec3 normal, Vec3 axis) {
        return orthonormalToAxis(normal, axis, null, null);
    }

    private static Vec3 orthonormalToAxis(Vec3 normal, Vec3 axis, @Nullable Level level,
                                          @Nullable BlockPos anchorPos) {
        // A near-zero axis counts as world up. Example: normal (0,1,0) with axis (0,1,0) projects
        // to zero. A non-anchor then tries up, also zero, and ends with world X (1,0,0). An
        // anchorpoint instead uses its geometric face normal.
        Vec3 a = axis.lengthSqr() < 1e-10 ? new Vec3(0, 1, 0) : axis.normalize();
        Vec3 n = normal.subtract(a.scale(a.dot(normal)));
        if (n.lengthSqr() < 1e-10) {
            if (level != null && anchorPos != null
                && level.getBlockState(anchorPos).getBlock() instanceof CoasterAnchorpointBlock) {
                n = anchorEndpointNormalGeometric(level, anchorPos, a);
            } else {
                Vec3 up = new Vec3(0, 1, 0);
                n = up.subtract(a.scale(a.dot(up)));
                if (n.lengthSqr() < 1e-10) {
                    Vec3 x = new Vec3(1, 0, 0);
                    n = x.subtract(a.scale(a.dot(x)));
                }
            }
        }
        return n.normalize();
    }

    /** Face normal ⊥ axis from a reference normal. */
    public static Vec3 orthonormalFaceNormalForAxis(Vec3 referenceNormal, Vec3 axisIntoCurve) {
        return orthonormalToAxis(referenceNormal, axisIntoCurve);
    }

    /** Face normal ⊥ axis, falling back to the anchor's geometric face normal when degenerate. */
    public static Vec3 orthonormalFaceNormalForAxis(Level level, BlockPos anchorPos, Vec3 referenceNormal,
                                                    Vec3 axisIntoCurve) {
        return orthonormalToAxis(referenceNormal, axisIntoCurve, level, anchorPos);
    }

    public static Component placementErrorMessage(String translationKey) {
        // Red chat component for a placement error key.
        return Component.translatable(translationKey).withStyle(ChatFormatting.RED);
    }

    /** Remove per-index neighbor curve preview outlines ([curve_neighbor0], …). */
    @OnlyIn(Dist.CLIENT)
    private static void clearNeighborCurvePreviewOutlines() {
        for (int n = 0; n < lastNeighborLineCounts.length; n++) {
            clearCurvePreviewOutlinesForKey(COASTER_PLACEMENT_OUTLINE_NEIGHBOR_CURVE + n, lastNeighborLineCounts[n]);
        }
        // Reset after clearing, so a second clear does nothing.
        lastNeighborLineCounts = new int[0];
    }

    /** Removes all coaster placement preview outlines. */
    @OnlyIn(Dist.CLIENT)
    private static void clearCoasterTrackPlacementPreviewOutlines() {
        Outliner o = Outliner.getInstance();
        // Marker ids 1 to 4 and curve keys 2 up to COASTER_PLACEMENT_MAX_CURVE_LINE_KEY are
        // removed regardless of what was drawn.
        for (int id = 1; id <= 4; id++) {
            o.remove(Pair.of(COASTER_PLACEMENT_OUTLINE_START, id));
        }
        for (int k = 2; k <= COASTER_PLACEMENT_MAX_CURVE_LINE_KEY; k++) {
            o.remove(Pair.of(COASTER_PLACEMENT_OUTLINE_CURVE, k));
        }
        lastLineCount = 0;
        clearNeighborCurvePreviewOutlines();
    }

    /**
     * Outlines the selected first anchor and the hovered second anchorpoint.
     */
    @OnlyIn(Dist.CLIENT)
    private static void drawAnchorSelectionOutlines(Minecraft mc, ItemStack stack, int outlineColor,
                                                    @Nullable BlockPos hoverOverride) {
        BlockPos first = readAnchorFirstSelection(stack);
        // Without a stored first anchor, both anchor outlines are removed.
        if (first == null) {
            Outliner.getInstance().remove(COASTER_PLACEMENT_OUTLINE_ANCHOR_FIRST);
            Outliner.getInstance().remove(COASTER_PLACEMENT_OUTLINE_ANCHOR_HOVER);
            return;
        }
        Level level = mc.level;
        showAnchorBlockOutline(level, first, COASTER_PLACEMENT_OUTLINE_ANCHOR_FIRST, outlineColor);

        BlockPos hover = hoverOverride;
        // Without an override, the hovered block comes from the crosshair block hit.
        if (hoverOverride == null) {
            HitResult hit = mc.hitResult;
            if (hit instanceof BlockHitResult bhr && hit.getType() == HitResult.Type.BLOCK) {
                hover = bhr.getBlockPos();
            }
        }
        // No hover, a hover on the first anchor itself, or a non-anchorpoint hover clears only the
        // hover outline.
        if (hover == null || first.equals(hover)) {
            Outliner.getInstance().remove(COASTER_PLACEMENT_OUTLINE_ANCHOR_HOVER);
            return;
        }
        BlockState hoverState = level.getBlockState(hover);
        if (!(hoverState.getBlock() instanceof CoasterAnchorpointBlock)) {
            Outliner.getInstance().remove(COASTER_PLACEMENT_OUTLINE_ANCHOR_HOVER);
            return;
        }
        showAnchorBlockOutline(level, hover, COASTER_PLACEMENT_OUTLINE_ANCHOR_HOVER, outlineColor);
    }

    /**
     * Block to drive the coaster placement preview for {@code stack}. Prefers the targeted block; otherwise, when
     * a first anchor is selected, uses the closest open anchor.
     */
    @OnlyIn(Dist.CLIENT)
    @Nullable
    private static BlockPos resolvePlacementLookBlock(Minecraft mc, ItemStack stack) {
        HitResult hitResult = mc.hitResult;
        // A block under the crosshair wins. With a first anchor stored, looking at nothing falls
        // back to the nearest open anchor.
        if (hitResult instanceof BlockHitResult && hitResult.getType() == HitResult.Type.BLOCK) {
            return ((BlockHitResult) hitResult).getBlockPos();
        }
        if (hasAnchorFirstSelection(stack)) {
            return CoasterTrackOpenEndpointOutlineClient.resolveClosestOpenAnchor(mc);
        }
        return null;
    }

    private static void displayPlacementActionBar(Player player, PlacementInfo info) {
        // Infos with no message show nothing.
        if (info.message == null) {
            return;
        }
        if (info.valid) {
            player.displayClientMessage(
                CreateLang.translateDirect("track.valid_connection", new Object[0]).withStyle(ChatFormatting.WHITE),
                true);
        } else {
            // Mod keys are looked up directly; other messages go through Create's lang.
            // "track.second_point", which withMessage("second_point") produces, is shown white and
            // other errors red.
            MutableComponent line = info.modTranslationKey ? Component.translatable(info.message) : CreateLang.translateDirect(info.message, new Object[0]);
            player.displayClientMessage(
                line.withStyle(info.message.equals("track.second_point") ? ChatFormatting.WHITE : ChatFormatting.RED),
                true);
        }
    }

    /**
     * Outline the anchorpoint using its block shape.
     */
    @OnlyIn(Dist.CLIENT)
    private static void showAnchorBlockOutline(Level level, BlockPos pos, String outlinerKey, int color) {
        BlockState state = level.getBlockState(pos);
        if (!(state.getBlock() instanceof CoasterAnchorpointBlock)) {
            Outliner.getInstance().remove(outlinerKey);
            return;
        }
        VoxelShape shape = state.getShape(level, pos);
        // An anchorpoint with an empty shape gets no outline.
        if (shape.isEmpty()) {
            Outliner.getInstance().remove(outlinerKey);
            return;
        }
        Outliner.getInstance().showAABB(outlinerKey, shape.bounds().move(pos))
            .colored(color)
            .lineWidth(0.0625f);
    }

    @OnlyIn(Dist.CLIENT)
    private static void showTargetBlockOutline(Level level, BlockPos pos, String outlinerKey, int color) {
        BlockState state = level.getBlockState(pos);
        VoxelShape shape = state.getShape(level, pos);
        // Blocks with an empty shape are outlined as a full unit box.
        AABB box = shape.isEmpty() ? new AABB(pos) : shape.bounds().move(pos);
        Outliner.getInstance().showAABB(outlinerKey, box).colored(color).lineWidth(0.0625f);
    }

    /**
     * Hovering a non-anchorpoint with a first anchor selected: outline the target as invalid and draw a red
     * preview to a virtual peer above the target.
     */
    @OnlyIn(Dist.CLIENT)
    private static boolean drawInvalidHoverPreview(Minecraft mc, LocalPlayer player, ItemStack stack, BlockPos lookBlock,
                                                   int restoreWarmup) {
        // Handles the case of a first anchor selected while a non-anchor block is targeted. It
        // returns true once the invalid target is outlined, even if no curve follows. clientTick
        // then skips tryConnect for that block.
        if (!hasAnchorFirstSelection(stack)) {
            return false;
        }
        if (lookBlock == null) {
            return false;
        }
        Level level = player.level();
        if (level.getBlockState(lookBlock).getBlock() instanceof CoasterAnchorpointBlock) {
            return false;
        }
        BlockPos anchorFirst = readAnchorFirstSelection(stack);
        if (anchorFirst == null || anchorFirst.equals(lookBlock)) {
            return false;
        }
        // The red preview aims one block above the target. It stops if that spot is the first
        // anchor itself.
        BlockPos virtualSecond = lookBlock.above();
        if (virtualSecond.equals(anchorFirst)) {
            return false;
        }
        updateTrackCostOverlayForPreviewEndpoints(mc, level, player, stack, anchorFirst, virtualSecond);
        // Clear first: the end markers reuse fixed outline ids.
        clearCoasterTrackPlacementPreviewOutlines();
        Outliner.getInstance().remove(COASTER_PLACEMENT_OUTLINE_ANCHOR_HOVER);
        showTargetBlockOutline(level, lookBlock, COASTER_PLACEMENT_OUTLINE_INVALID_TARGET, COASTER_PREVIEW_INVALID_COLOR);
        extraTipWarmup = 0;
        player.displayClientMessage(
            Component.translatable("simulatedcoasters.track.must_attach_to_anchors").withStyle(ChatFormatting.RED),
            true);
        // Too far or outside the preview span: the target outline and message stay, but no curve
        // is built.
        if (shouldSkipAnchorPreviewDraw(level, anchorFirst, virtualSecond)) {
            return true;
        }
        TrackMaterial material = TrackMaterial.fromItem(stack.getItem());
        boolean suppressNeighborSmooth = CoasterTrackPlacementNeighborSmoothSuppressClient.isSuppressNeighborSmoothing();
        CoasterAnchorBezierOptimizer.AnchorAnchorBuildResult placement =
            CoasterAnchorBezierOptimizer.buildAnchorToVirtualPeerPlacement(
                level, anchorFirst, virtualSecond, material, false, suppressNeighborSmooth);
        if (placement == null) {
            return true;
        }
        BezierConnection bc = placement.primary();
        PlacementInfo info = new PlacementInfo(material);
        info.curve = bc;
        info.pos1 = bc.bePositions.getFirst();
        info.pos2 = bc.bePositions.getSecond();
        // Always invalid; this info is only used for drawing.
        info.valid = false;
        info.end1 = bc.starts.getFirst();
        info.end2 = bc.starts.getSecond();
        info.axis1 = bc.axes.getFirst();
        info.axis2 = bc.axes.getSecond();
        info.normal1 = bc.normals.getFirst();
        info.normal2 = bc.normals.getSecond();
        info.end1Extent = 0;
        info.end2Extent = 0;

        // Chasing 0 turns the preview toward the invalid color and the shortened line style.
        animation.chase(0d, 0.25, LerpedFloat.Chaser.EXP);
        animation.tickChaser();
        drawClientPlacementPreview(level, info, COASTER_PREVIEW_INVALID_COLOR);
        return true;
    }

    /** Cheap guards before building or drawing a prospective curve (client only). */
    @OnlyIn(Dist.CLIENT)
    private static boolean shouldSkipAnchorPreviewDraw(Level level, BlockPos anchorA, BlockPos anchorB) {
        // Used before each preview build or draw, so out-of-range pairs are never built.
        if (anchorConnectionTooFar(level, anchorA, anchorB)) {
            return true;
        }
        return !CoasterAnchorClientSpace.anchorHostsWithinPreviewSpan(level, anchorA, anchorB);
    }

    @OnlyIn(Dist.CLIENT)
    private static void drawClientPlacementPreview(Level level, PlacementInfo info, int railColor) {
        // A missing endpoint, axis or normal means there is nothing to draw.
        if (info.end1 == null || info.axis1 == null || info.end2 == null || info.axis2 == null) {
            return;
        }
        if (info.normal1 == null || info.normal2 == null) {
            return;
        }
        // Pairs too far apart for a preview drop the previous curve lines and reset the count.
        if (info.pos1 != null && info.pos2 != null && shouldSkipAnchorPreviewDraw(level, info.pos1, info.pos2)) {
            clearCurvePreviewOutlines(lastLineCount);
            lastLineCount = 0;
            return;
        }

        BezierConnection bc = info.curve;
        double previewLift = CoasterTrackGauge.coasterPreviewSpineVerticalBumpBlocks();
        double previewLiftAlongFaceUp = CoasterTrackGauge.coasterPreviewCurveLiftAlongFaceUp();
        double previewLiftWorldY = CoasterTrackGauge.coasterPreviewRailWorldYOffsetBlocks()
            + previewExtraWorldYForAnchors(bc, info.pos1, info.pos2);
        float previewHalf = CoasterTrackGauge.coasterPreviewRailHalfGauge();
        Vec3 previewEnd1 = info.end1;
        Vec3 previewEnd2 = info.end2;
        Vec3 previewAxis1 = info.axis1;
        Vec3 previewAxis2 = info.axis2;
        Vec3 previewNormal1 = info.normal1;
        Vec3 previewNormal2 = info.normal2;
        // When a curve exists, its stored endpoint frames replace the info fields.
        if (bc != null) {
            CoasterBezierEndpointData at1 = CoasterBezierEndpointData.at(bc, info.pos1);
            CoasterBezierEndpointData at2 = CoasterBezierEndpointData.at(bc, info.pos2);
            if (at1 != null) {
                previewEnd1 = at1.start();
                previewAxis1 = at1.axis();
                previewNormal1 = at1.normal();
            }
            if (at2 != null) {
                previewEnd2 = at2.start();
                previewAxis2 = at2.axis();
                previewNormal2 = at2.normal();
            }
        }
        // Each end gets two short marker lines, one per rail. They sit half a gauge to each side
        // of the spine, lifted along the face normal plus a world-Y offset, start an eighth of the
        // axis behind the end and run out by the extent.
        Vec3 a1 = previewAxis1.normalize();
        Vec3 n1 = BezierRailSpread.faceCrossTangentOrFallback(previewNormal1, a1).normalize()
            .scale(previewHalf);
        Vec3 lift1 = previewNormal1.lengthSqr() < 1e-10
            ? Vec3.ZERO
            : previewNormal1.normalize().scale(previewLiftAlongFaceUp);
        lift1 = lift1.add(0, previewLiftWorldY, 0);
        Vec3 o1 = a1.scale(1.0 / 8.0);
        // Without a curve, a positive first extent is shortened by two. An extent of 3 with a unit
        // axis gives a one-block marker.
        Vec3 ex1 = a1.scale((info.end1Extent - (bc == null && info.end1Extent > 0 ? 2 : 0)) * previewAxis1.length());
        line(1, previewEnd1.add(n1).add(lift1), o1, ex1, railColor);
        line(2, previewEnd1.subtract(n1).add(lift1), o1, ex1, railColor);

        Vec3 a2 = previewAxis2.normalize();
        Vec3 n2 = BezierRailSpread.faceCrossTangentOrFallback(previewNormal2, a2).normalize()
            .scale(previewHalf);
        Vec3 lift2 = previewNormal2.lengthSqr() < 1e-10
            ? Vec3.ZERO
            : previewNormal2.normalize().scale(previewLiftAlongFaceUp);
        lift2 = lift2.add(0, previewLiftWorldY, 0);
        Vec3 o2 = a2.scale(1.0 / 8.0);
        Vec3 ex2 = a2.scale(info.end2Extent * previewAxis2.length());
        line(3, previewEnd2.add(n2).add(lift2), o2, ex2, railColor);
        line(4, previewEnd2.subtract(n2).add(lift2), o2, ex2, railColor);

        // Only the primary curve uses lastLineCount. Neighbor legs keep their own counts in
        // lastNeighborLineCounts.
        if (bc != null) {
            lastLineCount = drawCurvePreview(level, bc, COASTER_PLACEMENT_OUTLINE_CURVE, railColor, previewLift, lastLineCount);
        }
        if (info.placementSmoothingNeighbors != null && !info.placementSmoothingNeighbors.isEmpty()) {
            drawNeighborSmoothPreviewCurves(level, info.placementSmoothingNeighbors, railColor);
        } else {
            clearNeighborCurvePreviewOutlines();
        }
    }

    @OnlyIn(Dist.CLIENT)
    @Nullable
    private static ItemStack findCoasterTrackStack(LocalPlayer player) {
        // The main hand wins when both hands hold coaster track.
        ItemStack main = player.getMainHandItem();
        if (main.getItem() instanceof CoasterTrackItem) {
            return main;
        }
        ItemStack off = player.getOffhandItem();
        if (off.getItem() instanceof CoasterTrackItem) {
            return off;
        }
        return null;
    }

    @OnlyIn(Dist.CLIENT)
    public static void clientTick() {
        // The smoothing hint is off by default each tick and turned on only for a valid placement
        // that would co-smooth neighbors.
        CoasterTrackPlacementSmoothHud.setHintActive(false);
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null || mc.level == null) {
            CoasterTrackPlacementOverlayRenderer.clear();
            clearCoasterTrackPlacementPreviewOutlines();
            return;
        }
        // Anchor outlines switch to the invalid color when the hovered connection is invalid.
        int anchorOutlineColor = ANCHOR_SELECTION_OUTLINE_COLOR;

        ItemStack stack = findCoasterTrackStack(player);
        if (stack == null) {
            CoasterTrackPlacementOverlayRenderer.clear();
            clearCoasterTrackPlacementPreviewOutlines();
            return;
        }

        // Unless the stack has foil or carries a first-anchor selection, all preview state is
        // cleared.
        if (!stack.hasFoil() && !hasAnchorFirstSelection(stack)) {
            CoasterTrackPlacementOverlayRenderer.clear();
            clearCoasterTrackPlacementPreviewOutlines();
            Outliner.getInstance().remove(COASTER_PLACEMENT_OUTLINE_INVALID_TARGET);
            return;
        }

        HitResult hitResult = mc.hitResult;
        // The warmup is saved and zeroed here, then restored before the normal preview path. The
        // invalid-hover path leaves it at zero.
        int restoreWarmup = extraTipWarmup;
        extraTipWarmup = 0;

        BlockPos lookBlock = resolvePlacementLookBlock(mc, stack);
        // With nothing to aim at, only the selection outlines are kept.
        if (lookBlock == null) {
            CoasterTrackPlacementOverlayRenderer.clear();
            clearCoasterTrackPlacementPreviewOutlines();
            if (hasAnchorFirstSelection(stack)) {
                drawAnchorSelectionOutlines(mc, stack, anchorOutlineColor, null);
            }
            return;
        }

        // Any runtime failure in the preview is logged and the preview cleared for this tick. The
        // anchor outlines below are still drawn.
        try {
            if (hitResult instanceof BlockHitResult && hitResult.getType() == HitResult.Type.BLOCK) {
                // Invalid-hover previews apply only to real block hits, not to the
                // nearest-open-anchor fallback.
                if (drawInvalidHoverPreview(mc, player, stack, lookBlock, restoreWarmup)) {
                    if (hasAnchorFirstSelection(stack)) {
                        drawAnchorSelectionOutlines(mc, stack, anchorOutlineColor, lookBlock);
                    }
                    return;
                }
            }

            Outliner.getInstance().remove(COASTER_PLACEMENT_OUTLINE_INVALID_TARGET);

            Level level = player.level();
            BlockState hitState = level.getBlockState(lookBlock);
            // All preview outlines are cleared before tryConnect, even when it returns a cached
            // info.
            clearCoasterTrackPlacementPreviewOutlines();
            extraTipWarmup = restoreWarmup;
            boolean maxTurns = true;
            PlacementInfo info = tryConnect(level, player, lookBlock, hitState, stack, false, maxTurns, true);
            // For hits that anchors-only placement rejects, the preview is marked invalid and its
            // message dropped, while the geometry is kept.
            applyCoasterAnchorsOnlyPreviewInvalidMarks(level, info, lookBlock, hitState, stack);

            BlockPos anchorFirst = readAnchorFirstSelection(stack);
            // A failed connection between the first anchor and a hovered anchorpoint colors both
            // anchor outlines as invalid.
            if (anchorFirst != null && !anchorFirst.equals(lookBlock)
                && hitState.getBlock() instanceof CoasterAnchorpointBlock
                && !info.valid) {
                anchorOutlineColor = COASTER_PREVIEW_INVALID_COLOR;
            }

            if (extraTipWarmup < 20) {
                extraTipWarmup++;
            }
            // The warmup restarts whenever the placement is invalid, or when turns are not
            // maximised and either end has no extent.
            if (!info.valid || (!hoveringMaxed && (info.end1Extent == 0 || info.end2Extent == 0))) {
                extraTipWarmup = 0;
            }

            CoasterTrackPlacementOverlayRenderer.updateFromPlacementPreview(mc, info.requiredTracks,
                info.hasRequiredTracks, info.valid);

            if (info.valid) {
                player.displayClientMessage(CreateLang.translateDirect("track.valid_connection", new Object[0])
                    .withStyle(ChatFormatting.WHITE), true);
                if (anchorFirst != null && hitState.getBlock() instanceof CoasterAnchorpointBlock
                    && !anchorFirst.equals(lookBlock)
                    && placementHasNeighborsToCoSmooth(level, anchorFirst, lookBlock)) {
                    CoasterTrackPlacementSmoothHud.setHintActive(true);
                }
            } else if (info.message != null) {
                MutableComponent line = info.modTranslationKey
                    ? Component.translatable(info.message)
                    : CreateLang.translateDirect(info.message, new Object[0]);
                player.displayClientMessage(line.withStyle(info.message.equals("track.second_point")
                    ? ChatFormatting.WHITE : ChatFormatting.RED), true);
            }

            // A too-distant anchor pair is still validated and messaged, but its curve is not
            // drawn.
            boolean skipCurvePreview =
                anchorFirst != null
                && hitState.getBlock() instanceof CoasterAnchorpointBlock
                && !anchorFirst.equals(lookBlock)
                && shouldSkipAnchorPreviewDraw(level, anchorFirst, lookBlock);

            if (!skipCurvePreview && info.end1 != null && info.axis1 != null && info.end2 != null && info.axis2 != null
                    && info.normal1 != null && info.normal2 != null) {
                animation.chase(info.valid ? 1d : 0d, 0.25, LerpedFloat.Chaser.EXP);
                animation.tickChaser();

                // Invalid previews draw no straight extensions.
                if (!info.valid) {
                    info.end1Extent = 0;
                    info.end2Extent = 0;
                }

                // Animation 0 gives the invalid color and 1 the valid color; values between blend.
                int color = Color.mixColors(COASTER_PREVIEW_INVALID_COLOR, COASTER_PREVIEW_VALID_COLOR, animation.getValue());
                drawClientPlacementPreview(level, info, color);
            }
        } catch (RuntimeException ex) {
            CoasterTrackPlacementOverlayRenderer.clear();
            clearCoasterTrackPlacementPreviewOutlines();
            SimulatedCoasters.LOGGER.warn("Coaster track placement preview failed (skipped this tick)", ex);
        }

        if (hasAnchorFirstSelection(stack)) {
            drawAnchorSelectionOutlines(mc, stack, anchorOutlineColor, lookBlock);
        } else {
            Outliner.getInstance().remove(COASTER_PLACEMENT_OUTLINE_ANCHOR_FIRST);
            Outliner.getInstance().remove(COASTER_PLACEMENT_OUTLINE_ANCHOR_HOVER);
        }
    }

    /** Two rail lines per segment, keys 2i and 2i+1. */
    @OnlyIn(Dist.CLIENT)
    private static void clearCurvePreviewOutlines(int prevSegmentCount) {
        // Segment i owns keys 2i and 2i+1, so a previous count of 3 removes keys 2 to 7.
        if (prevSegmentCount <= 0) {
            return;
        }
        for (int i = 1; i <= prevSegmentCount; i++) {
            Outliner.getInstance().remove(Pair.of(COASTER_PLACEMENT_OUTLINE_CURVE, i * 2));
            Outliner.getInstance().remove(Pair.of(COASTER_PLACEMENT_OUTLINE_CURVE, i * 2 + 1));
        }
    }

    @OnlyIn(Dist.CLIENT)
    private static int drawCurvePreview(Level level, BezierConnection bc, String key, int railcolor,
                                        double previewLift, int prevCount) {
        // At animation 0 each line keeps 1/8 of its length around its midpoint, 1/16 wide. At 1 it
        // is drawn full length, 1/8 wide.
        float smoothBlend = animation.getValue() * 7 / 8f + 1 / 8f;
        float lineWidth = animation.getValue() * 1 / 16f + 1 / 16f;
        return drawCurvePreviewInner(level, bc, key, railcolor, previewLift, prevCount, smoothBlend, lineWidth, false);
    }

    /** Draws a curve outline including open-end extensions; pair with {@link #clearCoasterCurveOutlinePreview}. */
    @OnlyIn(Dist.CLIENT)
    public static int drawCoasterCurveOutlinePreview(BezierConnection bc, String outlinerKey, int railColor,
                                                     double previewLift, int prevSegmentCount) {
        // Public outline drawing at full length and 1/8 width with open-end extensions. Without a
        // client level it returns the previous count unchanged.
        Minecraft mc = Minecraft.getInstance();
        Level level = mc != null ? mc.level : null;
        if (level == null) {
            return prevSegmentCount;
        }
        return drawCurvePreviewInner(level, bc, outlinerKey, railColor, previewLift, prevSegmentCount, 1f, 1f / 8f, true);
    }

    @OnlyIn(Dist.CLIENT)
    private static void clearCurvePreviewOutlinesForKey(String outlinerKey, int prevSegmentCount) {
        if (prevSegmentCount <= 0) {
            return;
        }
        for (int i = 1; i <= prevSegmentCount; i++) {
            Outliner.getInstance().remove(Pair.of(outlinerKey, i * 2));
            Outliner.getInstance().remove(Pair.of(outlinerKey, i * 2 + 1));
        }
    }

    @OnlyIn(Dist.CLIENT)
    public static void clearCoasterCurveOutlinePreview(String outlinerKey, int prevSegmentCount) {
        clearCurvePreviewOutlinesForKey(outlinerKey, prevSegmentCount);
    }

    /**
     * Extra preview world-Y for anchors not facing up; currently zero in every case.
     */
    @OnlyIn(Dist.CLIENT)
    private static float previewExtraWorldYForAnchors(@Nullable BezierConnection bc, @Nullable BlockPos pos1,
                                                      @Nullable BlockPos pos2) {
        Level level = BezierBankBlendLevel.tryGetClientLevel();
        if (level == null) {
            return 0f;
        }
        if (bc != null) {
            for (BlockPos p : bc.bePositions) {
                if (p != null && anchorFacingIsNotUp(level, p)) {
                    return 0f;
                }
            }
        } else {
            if (pos1 != null && anchorFacingIsNotUp(level, pos1)) {
                return 0f;
            }
            if (pos2 != null && anchorFacingIsNotUp(level, pos2)) {
                return 0f;
            }
        }
        return 0f;
    }

    @OnlyIn(Dist.CLIENT)
    private static boolean anchorFacingIsNotUp(Level level, BlockPos pos) {
        // Non-anchorpoint blocks count as facing up.
        BlockState state = level.getBlockState(pos);
        if (!(state.getBlock() instanceof CoasterAnchorpointBlock)) {
            return false;
        }
        return state.getValue(CoasterAnchorpointBlock.FACING) != Direction.UP;
    }

    /**
     * Maps an iterator spine sample (relative to the first endpoint) to world space.
     */
    @OnlyIn(Dist.CLIENT)
    private static Vec3 iteratorSpineSampleToWorld(BezierConnection bc, Vec3 iteratorPosition) {
        // Iterator positions are relative to the first endpoint's block corner. The sample is
        // shifted by that corner and lowered by 0.1875.
        double iteratorWorldY = 0.1875;
        return iteratorPosition
            .add(Vec3.atLowerCornerOf(bc.bePositions.getFirst()))
            .add(0, -iteratorWorldY, 0);
    }

    /**
     * Samples the curve into spine points with unit lateral and tangent vectors. It draws two
     * lifted rail lines per segment, plus optional open-end extensions, removes keys left over
     * from the previous count, and returns the number of segments drawn.
     */
    @OnlyIn(Dist.CLIENT)
    private static int drawCurvePreviewInner(Level level, BezierConnection bc, String key, int railcolor,
                                             double previewLift, int prevCount, float smoothBlend, float lineWidth,
                                             boolean drawOpenEndExtensions) {
        BlockPos p1 = bc.bePositions.getFirst();
        BlockPos p2 = bc.bePositions.getSecond();
        if (shouldSkipAnchorPreviewDraw(level, p1, p2)) {
            clearCurvePreviewOutlinesForKey(key, prevCount);
            return 0;
        }

        // At least 16 segments are drawn. A curve with 8 segments is sampled at 16 even steps of t
        // instead of through its iterator.
        int actualSegCount = bc.getSegmentCount();
        boolean useIteratorParameterization = actualSegCount >= 16;
        int segCount = useIteratorParameterization ? actualSegCount : 16;

        Vec3 end1 = bc.starts.getFirst();
        Vec3 end2 = bc.starts.getSecond();
        Vec3 finish1 = CoasterPeerCurveHandleLengths.controlPointWorld(bc, 0);
        Vec3 finish2 = CoasterPeerCurveHandleLengths.controlPointWorld(bc, 1);

        // Iterator samples sit 0.1875 below; only the remainder of the lift is applied along face up.
        double iteratorWorldY = 0.1875d;
        double liftAlongFaceUp = previewLift - iteratorWorldY;
        double railHalf = CoasterTrackGauge.coasterPreviewRailHalfGauge();
        float extraWorldY = previewExtraWorldYForAnchors(bc, null, null);
        Vec3 worldYOffset = new Vec3(0, CoasterTrackGauge.coasterPreviewRailWorldYOffsetBlocks() + extraWorldY, 0);

        BlockPos sublevelHost = previewSublevelHost(level, p1, p2);
        float partialTick = level.isClientSide() ? AnimationTickHolder.getPartialTicks(level) : 0f;

        Vec3[] spine = new Vec3[segCount + 1];
        Vec3[] lateralUnit = new Vec3[segCount + 1];
        Vec3[] tangentUnit = new Vec3[segCount + 1];
        Level previewLevel = BezierBankBlendLevel.tryGetClientLevel();

        boolean filledFromIterator = false;
        if (useIteratorParameterization) {
            Vec3 prevLat = null;
            int idx = 0;
            for (BezierConnection.Segment segment : bc) {
                float segT = bc.getSegmentT(segment.index);
                Vec3 lat = CoasterBezierRailFrames.lateralAt(bc, segT, segment.derivative, previewLevel);
                // A lateral pointing against the previous one is flipped, keeping both rails on
                // the same side along the curve.
                if (prevLat != null && lat.dot(prevLat) < 0) {
                    lat = lat.scale(-1);
                }
                prevLat = lat;

                Vec3 tan = segment.derivative;
                // A near-zero derivative falls back to the frame helper's unit tangent.
                if (tan.lengthSqr() < 1.0e-14) {
                    tan = CoasterBezierRailFrames.unitTangentAt(bc, segT);
                } else {
                    tan = tan.normalize();
                }

                spine[idx] = iteratorSpineSampleToWorld(bc, segment.position);
                lateralUnit[idx] = lat;
                tangentUnit[idx] = tan;

                idx++;
                if (idx > segCount + 1) {
                    break;
                }
            }
            // The iterator result is used only when it supplied exactly segCount + 1 samples.
            // Otherwise every sample is recomputed from the Bezier formula.
            filledFromIterator = (idx == segCount + 1);
        }
        if (!filledFromIterator) {
            Vec3 prevLat = null;
            for (int i = 0; i <= segCount; i++) {
                // Iterator-sized curves reuse the segment parameters; short curves use even steps,
                // e.g. t = 0, 1/16, ..., 1.
                float t = useIteratorParameterization ? bc.getSegmentT(i) : (float) i / segCount;
                spine[i] = VecHelper.bezier(end1, end2, finish1, finish2, t);
                Vec3 tanx = VecHelper.bezierDerivative(end1, end2, finish1, finish2, t);
                if (tanx.lengthSqr() < 1.0e-12) {
                    tanx = CoasterBezierRailFrames.unitTangentAt(bc, t);
                } else {
                    tanx = tanx.normalize();
                }
                Vec3 latx = CoasterBezierRailFrames.lateralAt(bc, t, tanx, previewLevel);
                if (prevLat != null && latx.dot(prevLat) < 0) {
                    latx = latx.scale(-1);
                }
                prevLat = latx;
                lateralUnit[i] = latx;
                tangentUnit[i] = tanx;
            }
        }

        // Rails are offset half a gauge to each side of the spine along the lateral.
        Vec3 prevRail1 = spine[0].add(lateralUnit[0].scale(railHalf));
        Vec3 prevRail2 = spine[0].subtract(lateralUnit[0].scale(railHalf));
        for (int i = 1; i <= segCount; i++) {
            Vec3 latI = lateralUnit[i];
            Vec3 currRail1 = spine[i].add(latI.scale(railHalf));
            Vec3 currRail2 = spine[i].subtract(latI.scale(railHalf));

            // Each rail is lifted along its own chord-perpendicular face up.
            Vec3 diff1 = currRail1.subtract(prevRail1);
            // The chord crossed with the lateral gives a face-up direction per rail segment. The
            // remaining lift goes along it, plus the world-Y offset. A zero cross product gives
            // only the world-Y offset.
            Vec3 chordFaceUp1Raw = diff1.cross(latI);
            Vec3 chordFaceUp1 = chordFaceUp1Raw.lengthSqr() < 1e-12
                ? Vec3.ZERO
                : chordFaceUp1Raw.normalize();
            Vec3 lift1 = chordFaceUp1.scale(liftAlongFaceUp).add(worldYOffset);
            Vec3 prevW1 = prevRail1.add(lift1);
            Vec3 currW1 = currRail1.add(lift1);

            Vec3 diff2 = currRail2.subtract(prevRail2);
            Vec3 chordFaceUp2Raw = diff2.cross(latI);
            Vec3 chordFaceUp2 = chordFaceUp2Raw.lengthSqr() < 1e-12
                ? Vec3.ZERO
                : chordFaceUp2Raw.normalize();
            Vec3 lift2 = chordFaceUp2.scale(liftAlongFaceUp).add(worldYOffset);
            Vec3 prevW2 = prevRail2.add(lift2);
            Vec3 currW2 = currRail2.add(lift2);

            // Points are mapped into render space only when an endpoint sits in a sub-level.
            prevW1 = previewPointToRenderWorld(level, sublevelHost, prevW1, partialTick);
            currW1 = previewPointToRenderWorld(level, sublevelHost, currW1, partialTick);
            prevW2 = previewPointToRenderWorld(level, sublevelHost, prevW2, partialTick);
            currW2 = previewPointToRenderWorld(level, sublevelHost, currW2, partialTick);

            // The lines are scaled toward their midpoints by smoothBlend, so the shortened style
            // keeps each line centered on its segment.
            Vec3 middle1 = prevW1.add(currW1).scale(0.5);
            Vec3 middle2 = prevW2.add(currW2).scale(0.5);
            Outliner.getInstance().showLine(Pair.of(key, i * 2), VecHelper.lerp(smoothBlend, middle1, prevW1),
                    VecHelper.lerp(smoothBlend, middle1, currW1))
                .colored(railcolor)
                .disableLineNormals()
                .lineWidth(lineWidth);
            Outliner.getInstance().showLine(Pair.of(key, i * 2 + 1), VecHelper.lerp(smoothBlend, middle2, prevW2),
                    VecHelper.lerp(smoothBlend, middle2, currW2))
                .colored(railcolor)
                .disableLineNormals()
                .lineWidth(lineWidth);

            prevRail1 = currRail1;
            prevRail2 = currRail2;
        }

        // Extension lines take the pair indices after the curve: segCount + 1 for the first end,
        // and the next index for the second end.
        int outlineSegments = segCount;
        if (drawOpenEndExtensions) {
            if (CoasterCurveRailInstancing.isOpenCurveEnd(level, bc, true)) {
                outlineSegments = segCount + 1;
                float ext = CoasterOpenEndExtension.extensionBlocksForCurveEndpoint(level, bc, true);
                drawOpenEndExtensionOutlineSegment(level, bc, key, outlineSegments, railcolor, smoothBlend, lineWidth,
                    spine[0], lateralUnit[0], tangentUnit[0], true, ext, railHalf, liftAlongFaceUp, worldYOffset,
                    sublevelHost, partialTick);
            }
            if (CoasterCurveRailInstancing.isOpenCurveEnd(level, bc, false)) {
                outlineSegments++;
                float ext = CoasterOpenEndExtension.extensionBlocksForCurveEndpoint(level, bc, false);
                drawOpenEndExtensionOutlineSegment(level, bc, key, outlineSegments, railcolor, smoothBlend, lineWidth,
                    spine[segCount], lateralUnit[segCount], tangentUnit[segCount], false, ext, railHalf,
                    liftAlongFaceUp, worldYOffset, sublevelHost, partialTick);
            }
        }

        // Keys from the previous draw above the new count are removed so a shorter curve leaves no
        // stray lines.
        for (int i = outlineSegments + 1; i <= prevCount; i++) {
            Outliner.getInstance().remove(Pair.of(key, i * 2));
            Outliner.getInstance().remove(Pair.of(key, i * 2 + 1));
        }
        return outlineSegments;
    }

    /**
     * Extension outline at an open curve end (rail lines only).
     */
    @OnlyIn(Dist.CLIENT)
    private static void drawOpenEndExtensionOutlineSegment(
        Level level,
        BezierConnection bc,
        String key,
        int outlinePairIndex,
        int railColor,
        float smoothBlend,
        float lineWidth,
        Vec3 junctionSpine,
        Vec3 lat,
        Vec3 tan,
        boolean atStart,
        float extLen,
        double railHalf,
        double liftAlongFaceUp,
        Vec3 worldYOffset,
        @Nullable BlockPos sublevelHost,
        float partialTick)
    {
        // An extension shorter than 1e-6 blocks draws nothing.
        if (extLen < 1.0e-6f) {
            return;
        }
        // A zero lateral or tangent falls back to world X or world Z.
        Vec3 latN = lat.lengthSqr() < 1.0e-14 ? new Vec3(1, 0, 0) : lat.normalize();
        Vec3 tanN = tan.lengthSqr() < 1.0e-14 ? new Vec3(0, 0, 1) : tan.normalize();

        Vec3 junctionRail1 = junctionSpine.add(latN.scale(railHalf));
        Vec3 junctionRail2 = junctionSpine.subtract(latN.scale(railHalf));
        // Tips extend backward along the tangent at the start end and forward at the far end.
        Vec3 tipRail1 = atStart
            ? junctionRail1.subtract(tanN.scale(extLen))
            : junctionRail1.add(tanN.scale(extLen));
        Vec3 tipRail2 = atStart
            ? junctionRail2.subtract(tanN.scale(extLen))
            : junctionRail2.add(tanN.scale(extLen));

        // Lines run tip to junction at the start and junction to tip at the end, so each follows
        // the curve's direction.
        if (atStart) {
            drawOutlineRailLine(level, key, outlinePairIndex, true, railColor, smoothBlend, lineWidth,
                tipRail1, junctionRail1, latN, liftAlongFaceUp, worldYOffset, sublevelHost, partialTick);
            drawOutlineRailLine(level, key, outlinePairIndex, false, railColor, smoothBlend, lineWidth,
                tipRail2, junctionRail2, latN, liftAlongFaceUp, worldYOffset, sublevelHost, partialTick);
        } else {
            drawOutlineRailLine(level, key, outlinePairIndex, true, railColor, smoothBlend, lineWidth,
                junctionRail1, tipRail1, latN, liftAlongFaceUp, worldYOffset, sublevelHost, partialTick);
            drawOutlineRailLine(level, key, outlinePairIndex, false, railColor, smoothBlend, lineWidth,
                junctionRail2, tipRail2, latN, liftAlongFaceUp, worldYOffset, sublevelHost, partialTick);
        }
    }

    @OnlyIn(Dist.CLIENT)
    private static void drawOutlineRailLine(
        Level level,
        String key,
        int outlinePairIndex,
        boolean firstRail,
        int railColor,
        float smoothBlend,
        float lineWidth,
        Vec3 fromRail,
        Vec3 toRail,
        Vec3 latI,
        double liftAlongFaceUp,
        Vec3 worldYOffset,
        @Nullable BlockPos sublevelHost,
        float partialTick)
    {
        Vec3 diff = toRail.subtract(fromRail);
        Vec3 chordFaceUpRaw = diff.cross(latI);
        Vec3 chordFaceUp = chordFaceUpRaw.lengthSqr() < 1e-12 ? Vec3.ZERO : chordFaceUpRaw.normalize();
        // Same chord face-up lift as the curve segments, so extensions line up with the rails they
        // continue.
        Vec3 lift = chordFaceUp.scale(liftAlongFaceUp).add(worldYOffset);
        Vec3 fromW = previewPointToRenderWorld(level, sublevelHost, fromRail.add(lift), partialTick);
        Vec3 toW = previewPointToRenderWorld(level, sublevelHost, toRail.add(lift), partialTick);
        Vec3 middle = fromW.add(toW).scale(0.5);
        // Pair index 17 gives ids 34 and 35 for the two rails, matching the 2i and 2i+1 scheme.
        int lineId = outlinePairIndex * 2 + (firstRail ? 0 : 1);
        Outliner.getInstance()
            .showLine(Pair.of(key, lineId), VecHelper.lerp(smoothBlend, middle, fromW), VecHelper.lerp(smoothBlend, middle, toW))
            .colored(railColor)
            .disableLineNormals()
            .lineWidth(lineWidth);
    }

    @OnlyIn(Dist.CLIENT)
    @Nullable
    private static BlockPos previewSublevelHost(Level level, BlockPos p1, BlockPos p2) {
        // The first endpoint inside a sub-level is the host; otherwise the second; null when
        // neither is.
        if (Sable.HELPER.getContaining(level, p1) != null) {
            return p1;
        }
        if (Sable.HELPER.getContaining(level, p2) != null) {
            return p2;
        }
        return null;
    }

    @OnlyIn(Dist.CLIENT)
    private static Vec3 previewPointToRenderWorld(Level level, @Nullable BlockPos sublevelHost, Vec3 plotLocal,
        float partialTick) {
        // With no host, the point is already in world space.
        if (sublevelHost == null) {
            return plotLocal;
        }
        return CoasterAnchorClientSpace.toRenderWorld(level, sublevelHost, plotLocal, partialTick);
    }

    @OnlyIn(Dist.CLIENT)
    private static void line(int id, Vec3 v1, Vec3 o1, Vec3 ex) {
        // Uses the current animation color.
        int color = Color.mixColors(COASTER_PREVIEW_INVALID_COLOR, COASTER_PREVIEW_VALID_COLOR, animation.getValue());
        line(id, v1, o1, ex, color);
    }

    @OnlyIn(Dist.CLIENT)
    private static void line(int id, Vec3 v1, Vec3 o1, Vec3 ex, int color) {
        // Marker line from a bit behind v1 (minus o1) to v1 plus the extent.
        Outliner.getInstance()
            .showLine(Pair.of(COASTER_PLACEMENT_OUTLINE_START, id), v1.subtract(o1), v1.add(ex))
            .lineWidth(1 / 8f)
            .disableLineNormals()
            .colored(color);
    }

    /**
     * Create's train track block type, which coaster placement refuses.
     */
    private static boolean isCreateTrainTrack(Block block) {
        return block instanceof TrackBlock;
    }

    /**
     * Anchors-only flow: rejects a second hit that is not a {@link CoasterAnchorpointBlock}.
     */
    private static PlacementInfo denyCoasterAnchorsOnlyPlacement(PlacementInfo info) {
        return info.withModTranslationKey("simulatedcoasters.track.must_attach_to_anchors").tooJumbly();
    }

    private static boolean coasterAnchorsOnlyPlacementForbidden(@Nullable BlockPos anchorFirst, BlockState state2) {
        // Forbidden when the second hit is not an anchorpoint or no first anchor is selected.
        boolean secondIsAnchor = state2.getBlock() instanceof CoasterAnchorpointBlock;
        return !secondIsAnchor || anchorFirst == null;
    }

    /**
     * Marks the client preview invalid and drops its message when anchor-only placement would reject this second hit,
     * leaving the curve fields intact so the preview can still be drawn.
     */
    public static void applyCoasterAnchorsOnlyPreviewInvalidMarks(
        Level level,
        PlacementInfo info,
        BlockPos pos2,
        BlockState state2,
        ItemStack stack
    ) {
        // Client only, coaster items and coaster material only. The info is changed only when it
        // holds complete endpoint geometry to draw.
        if (!level.isClientSide()) {
            return;
        }
        if (!(stack.getItem() instanceof CoasterTrackItem)) {
            return;
        }
        if (!info.trackMaterial.id.equals(CoasterTrackMaterials.COASTER.id)) {
            return;
        }
        BlockPos anchorFirst = readAnchorFirstSelection(stack);
        if (!coasterAnchorsOnlyPlacementForbidden(anchorFirst, state2)) {
            return;
        }
        if (info.end1 == null || info.axis1 == null || info.end2 == null || info.axis2 == null
            || info.normal1 == null || info.normal2 == null) {
            return;
        }
        info.valid = false;
        info.message = null;
    }

    private static PlacementInfo denyCoasterCrossPreview(
        Level level,
        BlockPos pos2,
        ItemStack stack,
        boolean maximiseTurn,
        int lookAngle,
        boolean suppressNeighborSmooth
    ) {
        // The rejection info is cached on the client whatever the caller's cache flag, so later
        // ticks over the same train track return it at once.
        PlacementInfo bad = new PlacementInfo(CoasterTrackMaterials.COASTER).tooJumbly();
        if (level.isClientSide()) {
            hoveringMaxed = maximiseTurn;
            hoveringAngle = lookAngle;
            hoveringSuppressNeighborSmooth = suppressNeighborSmooth;
            hoveringPos = pos2;
            lastItem = stack;
            cached = bad;
        }
        return bad;
    }

    /**
     * True when {@code bc} is a non-null coaster-material curve.
     */
    public static boolean validateEditedCoasterCurve(Level level, BezierConnection bc) {
        return validateEditedCoasterCurve(level, bc, null);
    }

    public static boolean validateEditedCoasterCurve(Level level, BezierConnection bc, @Nullable List<BezierConnection> previewBatch) {
        // A null curve is never valid; otherwise only the material id decides.
        if (bc == null) {
            return false;
        }
        return bc.getMaterial().id.equals(CoasterTrackMaterials.COASTER.id);
    }

    public static boolean validateCoasterCurveForPlacement(
        Level level,
        BezierConnection bc,
        @Nullable List<BezierConnection> previewBatch
    ) {
        // Placement checks use the same rule as edited curves.
        return validateEditedCoasterCurve(level, bc, previewBatch);
    }

    public static BezierConnection curveWithAxisAtEndpointForEdit(Level level, BezierConnection bc, BlockPos endpoint,
                                                                  Vec3 newAxisIntoCurve) {
        // Edit mode: the edited anchor end is re-seated at its world center.
        return withAxisAtEndpoint(level, bc, endpoint, newAxisIntoCurve, false);
    }

    public static BezierConnection curveWithAxisAtEndpointPreservingPeerForJoin(Level level, BezierConnection bc,
                                                                                BlockPos endpoint, Vec3 newAxisIntoCurve) {
        // Join mode: starts are kept and only the endpoint axis and normal change.
        return withAxisAtEndpoint(level, bc, endpoint, newAxisIntoCurve, true);
    }

    public static BezierConnection curveWithStartAtAnchorEndpoint(Level level, BezierConnection bc, BlockPos anchorPos,
                                                                  Vec3 newStart) {
        // The stored axis and normal are kept, with the normal re-made perpendicular. Curves not
        // ending at anchorPos come back unchanged.
        if (bc.bePositions.getFirst().equals(anchorPos)) {
            return withStartAndFrameAtEndpoint(level, bc, anchorPos, newStart, bc.axes.getFirst(),
                bc.normals.getFirst());
        }
        if (bc.bePositions.getSecond().equals(anchorPos)) {
            return withStartAndFrameAtEndpoint(level, bc, anchorPos, newStart, bc.axes.getSecond(),
                bc.normals.getSecond());
        }
        return bc;
    }

    public static BezierConnection curveWithStartAndAxisAtEndpointForEdit(Level level, BezierConnection bc,
                                                                          BlockPos endpoint, Vec3 newStart, Vec3 newAxisIntoCurve) {
        // The normal is recomputed from anchor geometry and joint bank for the new axis, not kept
        // from the curve.
        if (bc.getMaterial().id.equals(CoasterTrackMaterials.COASTER.id) && newAxisIntoCurve.lengthSqr() > 1e-12) {
            newAxisIntoCurve = newAxisIntoCurve.normalize();
        }
        Vec3 normal = anchorEndpointNormal(level, endpoint, newAxisIntoCurve);
        return withStartAndFrameAtEndpoint(level, bc, endpoint, newStart, newAxisIntoCurve, normal);
    }

    public static BezierConnection curveWithStartAndReferenceNormalAtAnchorEndpoint(Level level, BezierConnection bc,
                                                                                    BlockPos anchorPos, Vec3 newStart, Vec3 referenceNormal) {
        // An anchorPos matching neither endpoint reads the second axis, and the curve then comes
        // back with its stored frame.
        Vec3 axis = bc.bePositions.getFirst().equals(anchorPos) ? bc.axes.getFirst() : bc.axes.getSecond();
        return withStartAndFrameAtEndpoint(level, bc, anchorPos, newStart, axis, referenceNormal);
    }

    private record CoasterSnapGeometryBackup(BlockPos pos1, BlockPos pos2, BlockState state1, BlockState state2,
                                             Vec3 axis1, Vec3 axis2, Vec3 normedAxis1, Vec3 normedAxis2,
                                             Vec3 end1, Vec3 end2, Vec3 normal1, Vec3 normal2,
                                             boolean skipCurve, boolean parallel,
                                             double[] intersect, double dist,
                                             int end1Extent, int end2Extent) {
        static CoasterSnapGeometryBackup capture(BlockPos pos1, BlockPos pos2, BlockState state1, BlockState state2,
                                                 Vec3 axis1, Vec3 axis2, Vec3 normedAxis1, Vec3 normedAxis2,
                                                 Vec3 end1, Vec3 end2, Vec3 normal1, Vec3 normal2,
                                                 boolean skipCurve, boolean parallel, double[] intersect,
                                                 double dist, int end1Extent, int end2Extent) {
            // The intersect array is cloned, so later changes to the caller's array do not reach
            // the capture.
            return new CoasterSnapGeometryBackup(pos1, pos2, state1, state2, axis1, axis2, normedAxis1, normedAxis2,
                end1, end2, normal1, normal2, skipCurve, parallel,
                intersect == null ? null : intersect.clone(), dist, end1Extent, end2Extent);
        }
    }

    /** Result of a coaster placement attempt, including preview geometry. */
    public static class PlacementInfo {
        /**
         * A non-null curve with valid true is what finalize and the preview treat as a placeable
         * connection.
         */
        BezierConnection curve = null;
        boolean valid = false;

        int end1Extent = 0;
        int end2Extent = 0;
        /**
         * Holds the full key. modTranslationKey chooses between a direct Component lookup and
         * Create's lang.
         */
        String message = null;
        boolean modTranslationKey = false;
        /**
         * Set from the anchor-pair cost and read by the overlay. It survives tooJumbly, so
         * rejections still carry it.
         */
        public int requiredTracks = 0;
        public boolean hasRequiredTracks = false;
        public int requiredPavement = 0;
        public boolean hasRequiredPavement = false;
        public final TrackMaterial trackMaterial;

        // cached extra data for computed placement
        Vec3 end1;
        Vec3 end2;
        Vec3 normal1;
        Vec3 normal2;
        Vec3 axis1;
        Vec3 axis2;
        BlockPos pos1;
        BlockPos pos2;
        /** True when the second endpoint is a {@link CoasterAnchorpointBlock}. */
        boolean end2IsAnchor;
        boolean anchorToAnchor;
        boolean unlockLockedAnchorPeersAfterCommit;
        /** Kept until the deferred server commit consumes it. */
        @Nullable
        CoasterAnchorBezierOptimizer.AnchorAnchorBuildResult anchorAnchorBuildResult;
        /** Neighbor legs co-smoothed with this placement, for the preview. */
        @Nullable
        List<BezierConnection> placementSmoothingNeighbors;

        public PlacementInfo(TrackMaterial material) {
            this.trackMaterial = material;
        }

        /**
         * The argument is prefixed, so withMessage("too_far") stores "track.too_far" as a Create
         * lang key.
         */
        public PlacementInfo withMessage(String message) {
            this.message = "track." + message;
            modTranslationKey = false;
            return this;
        }

        public PlacementInfo withModTranslationKey(String translationKey) {
            this.message = translationKey;
            modTranslationKey = true;
            return this;
        }

        /**
         * Drops the curve, build result and neighbor previews and marks the info invalid. The
         * message and track cost stay.
         */
        public PlacementInfo tooJumbly() {
            curve = null;
            valid = false;
            anchorAnchorBuildResult = null;
            placementSmoothingNeighbors = null;
            return this;
        }
    }

    /** Primary anchor–anchor curve plus optional neighbor co-smooth legs. */
    private record PlacementSmoothingBatch(BezierConnection primary, List<BezierConnection> neighbors) {}
}
