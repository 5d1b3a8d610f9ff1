/*
 * Covers balloon placement, popping, quiet removal, host indexing and tether drawing, each test in
 * a fresh world from TestWorld.start(). A test builds a host sub-level with chain blocks at
 * plot-local cells through host(), ties balloons to them with attach(), which presses the real use
 * key, and then drives attacks, posted events or block writes. It checks the balloon sub-levels'
 * removed flags, the server's recorded sounds, particles and messages, and the BalloonHostIndex.
 * That index is keyed by host id and plot cell, and attach() reads its result back from it.
 */
package dev.lorvivik.simulatedcoasters.balloon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.AllItems;

import dev.lorvivik.simulatedcoasters.SimulatedCoasters;
import dev.lorvivik.simulatedcoasters.SimulatedCoastersSoundEvents;
import dev.lorvivik.simulatedcoasters.TestWorld;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

import org.joml.Matrix4f;
import org.joml.Vector3d;
import org.junit.jupiter.api.Test;

/** Balloons as the player uses them, and the rules they rest on. */
class BalloonTest {
    /** A sub-level (a cart, say) with chain blocks at plot-local cells; local (0, 0, 0) at world (0, 64, 0). */
    private static ServerSubLevel host(BlockPos... cells) {
        // The new sub-level comes from the server's own container, so the server's world, events
        // and index all see it.
        ServerSubLevel host = ((ServerSubLevelContainer) SubLevelContainer.getContainer(TestWorld.server()))
                .allocateNewSubLevel(new Pose3d());
        // Pivoting on the plot's centre block and placing that pivot at (0, 64, 0) puts cell at(x)
        // at world (x, 64, 0). For example, at(4) has its top face at y 65.
        host.logicalPose().rotationPoint().set(origin(host).getX(), origin(host).getY(), origin(host).getZ());
        host.logicalPose().position().set(0, 64, 0);
        for (BlockPos cell : cells) {
            // Flag 3 notifies neighbours and sends the change to clients, so the client copy of
            // the plot gets the chains too.
            host.getPlot().getEmbeddedLevelAccessor().setBlock(cell, Blocks.CHAIN.defaultBlockState(), 3);
        }
        return host;
    }

    /** Uses red balloons on the host cell; the balloon now tied there, or null. */
    private static ServerSubLevel attach(ServerSubLevel host, BlockPos cell) {
        // Sixteen are held so that a test can see exactly one being spent, leaving 15.
        TestWorld.hold(SimulatedCoasters.RED_BALLOON.get(), 16);
        // origin(host).offset(cell) is the level position of the host's plot cell, and the UP face
        // means the click lands on the cell's top.
        TestWorld.use(origin(host).offset(cell), Direction.UP);
        // The lookup yields null when the use tied nothing, because the index then has no entry
        // under this host id and cell.
        return BalloonHostIndex.get(TestWorld.server())
                .findByHost(TestWorld.server(), new BalloonHostKey(host.getUniqueId(), cell));
    }

    /**
     * A cell on the plot-local x axis; at(0) is the plot origin itself.
     */
    private static BlockPos at(int x) {
        return new BlockPos(x, 0, 0);
    }

    /** The level position of plot-local (0, 0, 0): a balloon's block. */
    private static BlockPos origin(ServerSubLevel sub) {
        // The plot's centre block doubles as plot-local (0, 0, 0), so for a host it is also the
        // level position of cell at(0).
        return sub.getPlot().getCenterBlock();
    }

    /**
     * Counts every pop the server has recorded since the world started, so later assertions in a
     * test are cumulative: 1 after the first pop, then 3 after two more.
     */
    private static long pops() {
        return TestWorld.server().playedSounds.stream()
                .filter(s -> s.sound() == SimulatedCoastersSoundEvents.BALLOON_POP.get()).count();
    }

    @Test
    void attachTiesAnUprightBalloonAboveTheHostCell() {
        Minecraft mc = TestWorld.start();
        ServerSubLevel host = host(at(0));
        ServerSubLevel balloon = attach(host, at(0));
        // One of the 16 held balloons was used up by the tie.
        assertEquals(15, TestWorld.serverPlayer().getMainHandItem().getCount());
        assertTrue(TestWorld.server().playedSounds.stream().anyMatch(s -> s.sound() == SoundEvents.WOOL_PLACE));
        // The block entity is read from the client level, which checks that its host key reached
        // the client.
        BalloonBlockEntity clientCopy = (BalloonBlockEntity) mc.level.getBlockEntity(origin(balloon));
        assertEquals(new BalloonHostKey(host.getUniqueId(), at(0)), clientCopy.hostKey());
        // The host block's top centre is world (0.5, 65, 0.5).
        Vector3d tie = balloon.logicalPose().transformPosition(BalloonPlacement.stringTiePlot(balloon, at(0)),
                new Vector3d());
        // The tie comes out 2.5 blocks above the host's top centre at y 65.
        assertEquals(0, tie.distance(0.5, 67.5, 0.5), 1e-9);
    }

    @Test
    void attachRefusesWorldBlocksBalloonsAndTakenSlots() {
        TestWorld.start();
        ServerSubLevel host = host(at(0));
        ServerSubLevel balloon = attach(host, at(0));
        BlockPos worldBlock = new BlockPos(0, 60, 0);
        TestWorld.server().setBlock(worldBlock, Blocks.CHAIN.defaultBlockState(), 3);

        // The order of clicks fixes the order of messages. A world block and a balloon's own block
        // both get must_attach_to_sublevel. origin(host) is cell at(0), which already holds a
        // balloon, so that click gets attach_failed.
        for (BlockPos clicked : List.of(worldBlock, origin(balloon), origin(host))) {
            TestWorld.use(clicked, Direction.UP);
        }
        var player = TestWorld.serverPlayer();
        String notHost = Component.translatable("simulatedcoasters.balloon.must_attach_to_sublevel").getString();
        assertEquals(List.of(notHost, notHost, Component.translatable("simulatedcoasters.balloon.attach_failed")
                .getString()), player.clientMessages.stream().map(m -> m.message().getString()).toList());
        // None of the three refused uses spent a balloon.
        assertEquals(15, player.getMainHandItem().getCount());
        // Only the first tie ever reached the index.
        assertEquals(1, BalloonHostIndex.get(TestWorld.server()).entries().size());
    }

    @Test
    void hittingBuildingOnOrPlacingIntoABalloonPopsIt() {
        TestWorld.start();
        ServerSubLevel host = host(at(0), at(4), at(8));
        ServerSubLevel hit = attach(host, at(0));
        ServerSubLevel builtOn = attach(host, at(4));
        ServerSubLevel placedInto = attach(host, at(8));
        var server = TestWorld.server();

        // Hitting the balloon's block pops it, which plays one pop and sends particles.
        TestWorld.attack(origin(hit), Direction.DOWN);
        assertTrue(hit.isRemoved());
        assertEquals(1, pops());
        assertFalse(server.sentParticles.isEmpty());

        TestWorld.hold(Items.CHAIN, 64);
        // The right click is posted straight to the event bus, so the test sees whether the event
        // was cancelled, as well as the pop.
        var build = new PlayerInteractEvent.RightClickBlock(TestWorld.serverPlayer(), InteractionHand.MAIN_HAND,
                origin(builtOn), TestWorld.aimAt(origin(builtOn), Direction.UP));
        assertTrue(NeoForge.EVENT_BUS.post(build).isCanceled());
        assertTrue(builtOn.isRemoved());

        // A block placed into the balloon's plot, just above its block, is refused by cancelling
        // the event, and the balloon pops.
        assertTrue(NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(server, origin(placedInto).above()))
                .isCanceled());
        assertTrue(placedInto.isRemoved());
        // Three pops in all, one for each way of popping.
        assertEquals(3, pops());
        assertTrue(BalloonHostIndex.get(server).entries().isEmpty());
    }

    @Test
    void wrenchPickupAndOtherRemovalGoQuietly() {
        TestWorld.start();
        ServerSubLevel host = host(at(0), at(2), at(4));
        ServerSubLevel first = attach(host, at(0));
        ServerSubLevel second = attach(host, at(2));
        ServerSubLevel third = attach(host, at(4));
        var player = TestWorld.serverPlayer();
        // Sneaking is set on both copies of the player because the use runs on both sides.
        TestWorld.hold(AllItems.WRENCH.get(), 1);
        TestWorld.player().setShiftKeyDown(true);
        player.setShiftKeyDown(true);

        TestWorld.use(origin(first), Direction.UP);
        assertTrue(first.isRemoved());
        // The wrench sits in slot 0, so the picked-up balloon lands in the next free slot.
        assertTrue(player.getInventory().items.get(1).is(SimulatedCoasters.RED_BALLOON.get()));
        // With no room left it is dropped.
        for (int slot = 1; slot < 36; slot++) {
            // Slots 1 to 35, together with the wrench in slot 0, fill all 36 main inventory slots.
            player.getInventory().items.set(slot, new ItemStack(Items.CHAIN, 64));
        }
        TestWorld.use(origin(second), Direction.UP);
        assertTrue(second.isRemoved());
        // The dropped balloon is the first entity added to this world.
        assertTrue(((ItemEntity) TestWorld.server().addedEntities.get(0)).getItem()
                .is(SimulatedCoasters.RED_BALLOON.get()));

        // A balloon block removed by anything else detaches its balloon too.
        TestWorld.server().setBlock(origin(third), Blocks.AIR.defaultBlockState(), 3);
        assertTrue(third.isRemoved());
        // None of the three removals played a pop or sent particles.
        assertEquals(0, pops());
        assertTrue(TestWorld.server().sentParticles.isEmpty());
        assertTrue(BalloonHostIndex.get(TestWorld.server()).entries().isEmpty());
    }

    @Test
    void breakingTheHostOrPuttingAForeignBlockInTheBalloonPlotPops() {
        TestWorld.start();
        ServerSubLevel host = host(at(0), at(4), at(8));
        ServerSubLevel onBrokenHost = attach(host, at(0));
        ServerSubLevel intruded = attach(host, at(4));
        ServerSubLevel replaced = attach(host, at(8));

        // origin(host) is cell at(0), so breaking it pops only the balloon tied there, while the
        // one on at(4) stays.
        TestWorld.attack(origin(host), Direction.UP);
        assertTrue(TestWorld.server().getBlockState(origin(host)).isAir());
        assertTrue(onBrokenHost.isRemoved());
        assertFalse(intruded.isRemoved());

        TestWorld.server().setBlock(origin(intruded).above(), Blocks.CHAIN.defaultBlockState(), 3);
        assertTrue(intruded.isRemoved());
        assertEquals(2, pops());

        // Unlike writing air, which detached quietly in the wrench test, replacing the balloon
        // block with a foreign block pops it.
        TestWorld.server().setBlock(origin(replaced), Blocks.CHAIN.defaultBlockState(), 3);
        assertTrue(replaced.isRemoved());
        assertEquals(3, pops());
    }

    @Test
    void popReachesTouchingBalloonsOfTheSameHostOnly() {
        TestWorld.start();
        // Cells 0, 1 and 2 touch one another, while cell 4 is two blocks past cell 2.
        ServerSubLevel host = host(at(0), at(1), at(2), at(4));
        var row = List.of(attach(host, at(0)), attach(host, at(1)), attach(host, at(2)), attach(host, at(4)));
        // Another host in the same place: its balloon hangs one block from the first of the row.
        BlockPos beside = new BlockPos(0, 0, 1);
        // The second host is also placed at world (0, 64, 0), so cell (0, 0, 1) hangs its balloon
        // one block along z from the row's first balloon.
        ServerSubLevel otherHostBalloon = attach(host(beside), beside);

        // Popping the first balloon spreads only to touching balloons of the same host.
        TestWorld.attack(origin(row.get(0)), Direction.DOWN);
        // The third is reached through the second; the fourth is two blocks from the third.
        assertEquals(List.of(true, true, true, false), row.stream().map(ServerSubLevel::isRemoved).toList());
        assertFalse(otherHostBalloon.isRemoved());
    }

    @Test
    void hostIndexSurvivesSaveAndLoad() {
        TestWorld.start();
        attach(host(at(4)), at(4));
        var server = TestWorld.server();
        var before = BalloonHostIndex.get(server).entries();

        // Reopening the data storage reloads the index from its saved form, and the test compares
        // that against the entries taken before.
        server.getDataStorage().reopen();
        assertEquals(before, BalloonHostIndex.get(server).entries());
    }

    @Test
    void tetherIsDrawnFromBalloonToHostNearTheCamera() {
        Minecraft mc = TestWorld.start();
        attach(host(at(0)), at(0));

        // Three blocks from the host; the second moveTo, 200 blocks away, expects no tether at
        // all.
        TestWorld.moveTo(new Vec3(3, 64, 0), Vec3.ZERO);
        List<BufferBuilder.Vertex> vertices = renderTethers(mc);
        // The whole tether is drawn as 200 leash vertices.
        assertEquals(200, vertices.size());
        // Camera-relative, from the string tie (y 67.5) down to just under the host anchor (y 65 - 1/16).
        double camY = mc.gameRenderer.getMainCamera().getPosition().y;
        // Vertex 0 sits at the tie and vertex 48 just under the host anchor, both relative to the
        // camera's y.
        assertEquals(67.5 - camY, vertices.get(0).y, 0.05);
        assertEquals(64.9375 - camY, vertices.get(48).y, 0.05);

        TestWorld.moveTo(new Vec3(200, 64, 0), Vec3.ZERO);
        assertEquals(0, renderTethers(mc).size());
    }

    /** The client entry's block-entity render stage for one frame; the leash vertices drawn. */
    private static List<BufferBuilder.Vertex> renderTethers(Minecraft mc) {
        // Clearing the buffers first keeps leash vertices from an earlier frame out of this count.
        mc.renderBuffers().bufferSource().buffers.clear();
        // Setting the camera up again makes the camera-relative vertices follow the player's
        // latest position.
        mc.gameRenderer.getMainCamera().setup(mc.level, mc.player, false, false, 1.0F);
        // The event is posted with a partial tick of 1.0 and identity matrices.
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES,
                new PoseStack(), new Matrix4f(), runsNormally -> 1.0F, mc.gameRenderer.getMainCamera()));
        BufferBuilder leash = mc.renderBuffers().bufferSource().buffers.get(RenderType.leash());
        // With no tether drawn, no leash buffer exists, and the helper returns an empty list.
        return leash == null ? List.of() : leash.vertices;
    }
}
