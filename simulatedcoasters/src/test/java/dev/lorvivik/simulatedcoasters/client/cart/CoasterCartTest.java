/*
 * Each test starts a fresh world with straight coaster track from A to B, eight blocks apart on x,
 * and the player standing beside its middle. Carts go on the track through the same place payload
 * that the client sends. The use() and link() helpers aim at a cart's bearing block, run the pick
 * gate's client tick and then press use. Tests then call single client tickers directly and read
 * what they left behind: Outliner colours through outline(), the latest client message through
 * actionBar(), link spacing, sound manager counts and engagement state. The client tick itself is
 * never run, which keeps the private-build gate out of the way.
 */
package dev.lorvivik.simulatedcoasters.client.cart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.AllItems;
import com.simibubi.create.AllKeys;

import dev.lorvivik.simulatedcoasters.PickInteractionGates;
import dev.lorvivik.simulatedcoasters.SimulatedCoasters;
import dev.lorvivik.simulatedcoasters.TestWorld;
import dev.lorvivik.simulatedcoasters.client.sound.CoasterCartRailSoundController;
import dev.lorvivik.simulatedcoasters.track.anchor.AnchorJunctionVisualRefresh;
import dev.lorvivik.simulatedcoasters.track.anchor.CoasterAnchorpointBlockEntity;
import dev.lorvivik.simulatedcoasters.track.cart.CoasterCartLinkPlacement;
import dev.lorvivik.simulatedcoasters.track.cart.CoasterCartLinkSnapPayload;
import dev.lorvivik.simulatedcoasters.track.cart.CoasterCartPlacePayload;
import dev.lorvivik.simulatedcoasters.track.cart.CoasterCartTrackSnap;
import dev.lorvivik.simulatedcoasters.track.cart.CoasterCartTrainLinkConstraint;
import dev.lorvivik.simulatedcoasters.track.graph.CoasterPathEdge;
import dev.lorvivik.simulatedcoasters.track.graph.CoasterPathGraph;
import dev.lorvivik.simulatedcoasters.track.graph.CoasterPathTraceEndpoints.OpenEndRef;
import dev.lorvivik.simulatedcoasters.track.graph.CoasterPathTrackFrame.GraphHit;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.createmod.catnip.data.Pair;
import net.createmod.catnip.outliner.Outline;
import net.createmod.catnip.outliner.Outliner;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.client.resources.model.SimpleBakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Matrix4f;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The cart tools as the player uses them, past the private-build gate, then the rules they rest on. */
class CoasterCartTest {
    private static final BlockPos A = new BlockPos(0, 64, 0);
    private static final BlockPos B = new BlockPos(8, 64, 0);
    private Minecraft mc;

    /** Straight track from A to B; the player stands beside its middle. */
    @BeforeEach
    void track() {
        mc = TestWorld.start();
        TestWorld.anchor(A, Direction.UP);
        TestWorld.anchor(B, Direction.UP);
        TestWorld.connect(A, B);
        // The junction visuals are refreshed on the client after the new curve has been committed.
        AnchorJunctionVisualRefresh.clientTickPost(mc.level);
        // The player stands at (4, 64, 2) and looks at the middle of the track's block row, on
        // which the placement preview and cart placement rely.
        TestWorld.moveTo(new Vec3(4, 64, 2), new Vec3(4.5, 64.5, 0.5));
    }

    /** A cart at t on the track, placed as the client's use key asks the server; the client's copy of it. */
    private SubLevel cart(float t) {
        TestWorld.hold(SimulatedCoasters.COASTER_CART.get(), 1);
        // t picks how far along the A to B track the cart sits. For example, 0.5 is the same point
        // that the engagement test's GraphHit uses at (4.5, 64.5, 0.5).
        PacketDistributor.sendToServer(new CoasterCartPlacePayload(A, B, t));
        List<SubLevel> carts = SubLevelContainer.getContainer(mc.level).getAllSubLevels();
        // The new cart is taken to be the last sub-level in the client container.
        return carts.get(carts.size() - 1);
    }

    private static BlockPos at(SubLevel cart) {
        // A cart's aim target is the plot position of its representative bearing.
        return CoasterCartTrackSnap.representativeBearingPlotPos(cart);
    }

    /** Looks at the cart and presses the use key after the client tick's curve pick, as the client entry orders them. */
    private static void use(SubLevel cart) {
        // aimAt gives the hit in plot coordinates, and the cart's pose maps it to a world point
        // for the camera to turn to.
        TestWorld.lookAt(cart.logicalPose().transformPosition(TestWorld.aimAt(at(cart), Direction.UP).getLocation()));
        // The curve pick must run before the use key, in the same order that the client entry
        // uses.
        PickInteractionGates.clientTick(Minecraft.getInstance());
        Minecraft.getInstance().startUseItem();
    }

    private static void link(SubLevel a, SubLevel b) {
        TestWorld.hold(Items.CHAIN, 1);
        use(a);
        use(b);
    }

    private double spacing(SubLevel cart) {
        // The spacing of the cart's first link only.
        return CoasterCartTrainLinkClientState.linksFor(mc.level.dimension(), cart.getUniqueId()).get(0).centerDistance();
    }

    private static int outline(String key) {
        Outline edge = Outliner.getInstance().outlines.get(Pair.of(key, 0));
        // Returns -1 when no outline is stored under the key with index 0.
        return edge == null ? -1 : edge.getParams().color;
    }

    private static String actionBar() {
        return TestWorld.player().clientMessages.get(TestWorld.player().clientMessages.size() - 1).message().getString();
    }

    @Test
    void cartItemPlacesOnAimedTrack() {
        // Survival mode makes the placement spend the single cart.
        TestWorld.serverPlayer().getAbilities().instabuild = false;
        TestWorld.hold(SimulatedCoasters.COASTER_CART.get(), 1);
        CoasterCartPlacementPreviewRenderer.clientTick(mc);
        assertEquals(0x1D9CCF, outline("coaster_cart_placement_preview"));
        mc.startUseItem();
        SubLevel cart = SubLevelContainer.getContainer(mc.level).getAllSubLevels().get(0);
        // The placed cart's bearing centre lies near the aimed x of 4.5.
        assertEquals(4.5, CoasterCartLinkPlacement.partnerBearingCenterWorld(cart, 1.0).x, 0.25);
        assertTrue(TestWorld.serverPlayer().getMainHandItem().isEmpty());
        // Looking away from the track toward z 9 makes the second use place nothing.
        TestWorld.moveTo(new Vec3(4, 64, 2), new Vec3(4, 64, 9));
        TestWorld.hold(SimulatedCoasters.COASTER_CART.get(), 1);
        mc.startUseItem();
        assertEquals(1, SubLevelContainer.getContainer(mc.level).getAllSubLevels().size());
    }

    @Test
    void wrenchEditsLinks() {
        SubLevel cart = cart(0.4f);
        link(cart, cart(0.6f));
        double spacing = spacing(cart);
        TestWorld.hold(AllItems.WRENCH.get(), 1);
        // The wrench use puts this cart into edit mode rather than changing its link.
        use(cart);
        assertEquals(cart.getUniqueId(), CoasterCartEditMode.getActiveCartId());
        CoasterCartEditHud.clientTick(mc);
        assertEquals(String.format("Link distance: %.2f m", spacing), actionBar());
        CoasterCartEditOutlineClient.clientTick(mc);
        assertEquals(0xFFDD55, outline("coaster_cart_edit_active"));
        use(cart);
        assertEquals(spacing + 0.25, spacing(cart), 1e-9, "a use lengthens");
        TestWorld.player().setShiftKeyDown(true);
        // One use lengthened by 0.25, and two sneaking uses shorten by 0.5, which nets out at 0.25
        // below the start.
        use(cart);
        use(cart);
        TestWorld.player().setShiftKeyDown(false);
        assertEquals(spacing - 0.25, spacing(cart), 1e-9, "a sneaking use shortens");
        TestWorld.hold(Items.CHAIN, 1);
        // Holding anything but the wrench makes the edit mode ticker leave edit mode.
        CoasterCartEditMode.clientTick(mc);
        assertFalse(CoasterCartEditMode.isActive());
    }

    @Test
    void chainLinksOrDeniesAndTickersOutline() {
        // The gap from a to far is 0.6 of the track, beyond the 3.00 m maximum that the message
        // reports. The gap from a to near is 0.2 of the track.
        SubLevel a = cart(0.3f);
        SubLevel near = cart(0.5f);
        SubLevel far = cart(0.9f);
        TestWorld.hold(Items.CHAIN, 1);
        use(a);
        TestWorld.aimAt(at(far), Direction.UP);
        CoasterCartChainLinkOutlineClient.clientTick(mc);
        CoasterCartHoverOutlineClient.clientTick(mc);
        // A denied link is shown in red, while the plain hover outline stays white.
        assertEquals(0xFF4747, outline("coaster_cart_chain_link_hover"));
        assertEquals(0xFFFFFF, outline("coaster_cart_hover"));
        assertEquals("Carts can be at most 3.00 m apart", actionBar());
        int sounds = mc.getSoundManager().played.size();
        // Using the denied cart plays one sound and makes no link.
        use(far);
        assertEquals(sounds + 1, mc.getSoundManager().played.size());
        TestWorld.aimAt(at(near), Direction.UP);
        CoasterCartChainLinkOutlineClient.clientTick(mc);
        assertEquals("Link distance: 1.50 m", actionBar());
        assertFalse(mc.level.addedParticles.isEmpty());
        AllKeys.ALT_MODIFIER.held = true;
        CoasterCartLinkSnapClient.clientTick(mc);
        // Back in a world with Alt still held, whose server was never told (it snaps).
        LocalPlayer player = mc.player;
        mc.player = null;
        CoasterCartLinkSnapClient.clientTick(mc);
        mc.player = player;
        // The server is told that snapping is off while Alt is still held, so the next tick has to
        // tell it again before the link is made.
        PacketDistributor.sendToServer(new CoasterCartLinkSnapPayload(false));
        CoasterCartLinkSnapClient.clientTick(mc);
        use(near);
        AllKeys.ALT_MODIFIER.held = false;
        CoasterCartLinkSnapClient.clientTick(mc);
        // The link made under Alt comes out at 1.6, against the 1.50 m shown while hovering.
        assertEquals(1.6, spacing(a), 1e-6);
        TestWorld.hold(Items.SHEARS, 1);
        CoasterCartShearUnlinkOutlineClient.clientTick(mc);
        assertEquals(0xFF4747, outline("coaster_cart_shear_unlink"));
    }

    @Test
    void trainOfThreeSoundsOnceAndRefusesLinks() {
        SubLevel a = cart(0.2f);
        SubLevel b = cart(0.4f);
        SubLevel c = cart(0.6f);
        SubLevel d = cart(0.8f);
        // Two links make a train of three, and cart d stays on its own.
        link(a, b);
        link(b, c);
        assertEquals(Set.of(a.getUniqueId(), b.getUniqueId(), c.getUniqueId()),
                CoasterCartTrainLinkConstraint.getTrainLinkedCartIds(c));
        // Reject keys are checked pair by pair. b and a are already linked, b already has both of
        // its links, and a and c share a train, while c with d is allowed.
        assertEquals("simulatedcoasters.cart.link_exists", CoasterCartTrainLinkConstraint.coupleRejectLangKey(b, a));
        assertEquals("simulatedcoasters.cart.link_full", CoasterCartTrainLinkConstraint.coupleRejectLangKey(d, b));
        assertEquals("simulatedcoasters.cart.link_same_train", CoasterCartTrainLinkConstraint.coupleRejectLangKey(a, c));
        assertNull(CoasterCartTrainLinkConstraint.coupleRejectLangKey(c, d));
        // Link distances from 1 to 3 inclusive are accepted.
        assertTrue(CoasterCartLinkPlacement.rejectsLinkDistance(0.99) && CoasterCartLinkPlacement.rejectsLinkDistance(3.01)
                && !CoasterCartLinkPlacement.rejectsLinkDistance(1) && !CoasterCartLinkPlacement.rejectsLinkDistance(3));
        int played = mc.getSoundManager().played.size();
        int stopped = mc.getSoundManager().stopped.size();
        ((ClientLevel) mc.level).setGameTime(100);
        CoasterCartRailSoundController.clientTick((ClientLevel) mc.level);
        // One sound starts for the train of three and one for d.
        assertEquals(played + 2, mc.getSoundManager().played.size());
        // Every cart is removed on the server, so the next tick stops both sounds.
        SubLevelContainer.getContainer(TestWorld.server()).getAllSubLevels().forEach(s -> ((ServerSubLevel) s).markRemoved());
        ((ClientLevel) mc.level).setGameTime(101);
        CoasterCartRailSoundController.clientTick((ClientLevel) mc.level);
        assertEquals(stopped + 2, mc.getSoundManager().stopped.size());
    }

    @Test
    void geometryAndItemModel() {
        SubLevel a = cart(0.3f);
        link(a, cart(0.6f));
        CoasterCartClientFrameCache.beginClientTick((ClientLevel) mc.level);
        mc.getBlockRenderer().getModelRenderer().rendered.clear();
        // The render stage is posted with a partial tick of 0.5, after the frame cache has been
        // started for this tick.
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES,
                new PoseStack(), new Matrix4f(), runsNormally -> 0.5F, mc.gameRenderer.getMainCamera()));
        assertEquals(10, mc.getBlockRenderer().getModelRenderer().rendered.size());
        assertEquals(4, mc.renderBuffers().bufferSource().buffers.get(RenderType.leash()).vertices.size());
        assertTrue(CoasterCartClientFrameCache.frame(a.getUniqueId()).trackLocked());
        // The baking event is taken from those that the mod loader recorded while loading.
        ModelEvent.ModifyBakingResult baked = (ModelEvent.ModifyBakingResult) ModLoader.POSTED_EVENTS.stream()
                .filter(e -> e instanceof ModelEvent.ModifyBakingResult).findFirst().orElseThrow();
        ModelResourceLocation item = ModelResourceLocation.inventory(SimulatedCoasters.COASTER_CART.getId());
        assertEquals(6, assertInstanceOf(CoasterCartItemModel.CompositeModel.class, baked.getModels().get(item))
                .parts().size());
        // A wheel of one quad at the block's centre: the item holds it moved to each of the four axles.
        int[] centre = new int[32];
        // 32 ints make four vertices of eight ints each, with every value, position included, set
        // to 0.5, the block's centre.
        Arrays.fill(centre, Float.floatToRawIntBits(0.5F));
        baked.getModels().put(CoasterCartWheelAxisRenderer.WHEEL_AXIS_MRL,
                new SimpleBakedModel(List.of(new BakedQuad(centre, -1, Direction.UP, null, true))));
        // Rebaking picks up the one-quad wheel that replaced the real one.
        CoasterCartItemModel.bakeCompositeItemModel(baked);
        List<Float> axles = new ArrayList<>();
        CoasterCartWheelAxisRenderer.forEachItemInventoryWheelPlacement(
                (x, y, z, sx, sy, sz) -> axles.addAll(List.of(x + 0.5F, y + 0.5F, z + 0.5F)));
        List<Float> moved = new ArrayList<>();
        for (BakedQuad quad : baked.getModels().get(item).getQuads(null, null, RandomSource.create())) {
            // Only the first vertex's x, y and z of each quad are read, so four wheel quads give
            // 12 values, compared in axle order.
            for (int i = 0; i < 3; i++) {
                moved.add(Float.intBitsToFloat(quad.getVertices()[i]));
            }
        }
        assertEquals(12, moved.size());
        for (int i = 0; i < 12; i++) {
            assertEquals(axles.get(i), moved.get(i), 1e-6);
        }
    }

    @Test
    void engagementHysteresisAndCooldown() {
        ClientLevel level = (ClientLevel) mc.level;
        SubLevel cart = cart(0.5f);
        UUID id = cart.getUniqueId();
        // A one-edge graph built from the client anchor's own A to B curve.
        CoasterPathGraph graph = new CoasterPathGraph(List.of(new CoasterPathEdge(A, B,
                ((CoasterAnchorpointBlockEntity) level.getBlockEntity(A)).getAnchorPeerCurvesView().get(B))));
        GraphHit middle = new GraphHit(0, 0.5f, new Vec3(4.5, 64.5, 0.5));
        List<OpenEndRef> openEnds = List.of(new OpenEndRef(0, false));
        // The search distance before engaging, kept to compare against once the cart has engaged.
        double reengage = CoasterCartClientEngagement.engagementSearchDistSq(id, false);
        assertTrue(CoasterCartClientEngagement.applyEngagementState(level, graph, cart, id, middle, openEnds));
        // Once engaged, the search distance grows, so that a cart drifting slightly off the track
        // stays on it.
        assertTrue(CoasterCartClientEngagement.engagementSearchDistSq(id, false) > reengage);
        // A hit at t 1, at B, lands on the listed open end and is refused.
        assertFalse(CoasterCartClientEngagement.applyEngagementState(
                level, graph, cart, id, new GraphHit(0, 1f, new Vec3(8.5, 64.5, 0.5)), openEnds), "open end");
        // Four ticks after the refusal the cooldown still blocks, and the fifth tick lets the cart
        // engage again.
        level.setGameTime(level.getGameTime() + 4);
        assertFalse(CoasterCartClientEngagement.applyEngagementState(level, graph, cart, id, middle, openEnds), "cooldown");
        level.setGameTime(level.getGameTime() + 1);
        assertTrue(CoasterCartClientEngagement.applyEngagementState(level, graph, cart, id, middle, openEnds));
    }
}
