package dev.lorvivik.simulatedcoasters;

import dev.lorvivik.simulatedcoasters.track.anchor.CoasterAnchorpointBlock;
import dev.lorvivik.simulatedcoasters.track.anchor.CoasterAnchorpointBlockEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;

/**
 * A fresh single-player world in the stand-in host with both mods loaded, and the player's moves in it. Each test
 * that needs a clean world calls {@link #start()}; the private-build screen is closed so that the tests can call the
 * mods' own tickers and handlers behind the gate.
 */
public final class TestWorld {
    private TestWorld() {
    }

    public static Minecraft start() {
        ModLoader.load(Dist.CLIENT);
        Minecraft mc = Minecraft.getInstance();
        mc.startSingleplayer();
        mc.setScreen(null);
        mc.hitResult = null;
        return mc;
    }

    public static ServerLevel server() {
        return Minecraft.getInstance().getSingleplayerServer().overworld();
    }

    public static ServerPlayer serverPlayer() {
        return Minecraft.getInstance().getSingleplayerServer().getPlayerList().getPlayers().get(0);
    }

    public static LocalPlayer player() {
        return Minecraft.getInstance().player;
    }

    /** Moves both sides of the player (feet position) and turns them to look at the given point. */
    public static void moveTo(Vec3 feet, Vec3 lookAt) {
        for (Player p : new Player[] {player(), serverPlayer()}) {
            p.setPos(feet);
            Vec3 d = lookAt.subtract(p.getEyePosition());
            // The game's yaw: 0 looks along +z, 90 along -x.
            p.setYRot((float) Math.toDegrees(Math.atan2(-d.x, d.z)));
            p.setXRot((float) Math.toDegrees(-Math.atan2(d.y, Math.sqrt(d.x * d.x + d.z * d.z))));
        }
    }

    /** Turns both sides of the player to the point where they stand; the camera follows, as on a new frame. */
    public static void lookAt(Vec3 point) {
        moveTo(player().position(), point);
        Minecraft mc = Minecraft.getInstance();
        mc.gameRenderer.getMainCamera().setup(mc.level, player(), false, false, 1F);
    }

    /** Puts a stack of the item in the main hand on both sides. */
    public static void hold(ItemLike item, int count) {
        player().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item, count));
        serverPlayer().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item, count));
    }

    /** Places an anchorpoint on the server facing the given way; the block update reaches the client. */
    public static CoasterAnchorpointBlockEntity anchor(BlockPos pos, Direction facing) {
        server().setBlock(pos, SimulatedCoastersBlocks.COASTER_ANCHORPOINT.get().defaultBlockState()
                .setValue(CoasterAnchorpointBlock.FACING, facing), 3);
        return (CoasterAnchorpointBlockEntity) server().getBlockEntity(pos);
    }

    public static BlockHitResult aimAt(BlockPos pos, Direction face) {
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos).add(face.getStepX() * 0.5, face.getStepY() * 0.5, face.getStepZ() * 0.5), face, pos, false);
        Minecraft.getInstance().hitResult = hit;
        return hit;
    }

    /** Aims at the block's face and presses the use key, as the player would. */
    public static void use(BlockPos pos, Direction face) {
        aimAt(pos, face);
        Minecraft.getInstance().startUseItem();
    }

    /** Aims at the block's face and presses the attack key, as the player would. */
    public static void attack(BlockPos pos, Direction face) {
        aimAt(pos, face);
        Minecraft.getInstance().startAttack();
    }

    /**
     * Strings coaster track from one anchor to the other with the use key, as a creative player; the server tick
     * that follows commits the curve.
     */
    public static void connect(BlockPos a, BlockPos b) {
        player().getAbilities().instabuild = true;
        serverPlayer().getAbilities().instabuild = true;
        hold(SimulatedCoasters.COASTER_TRACK.get(), 64);
        use(a, Direction.UP);
        use(b, Direction.UP);
        serverTick();
    }

    /** One tick of the integrated server alone (the client tick would also run the private-build gate). */
    public static void serverTick() {
        Minecraft.getInstance().getSingleplayerServer().tickServer(() -> true);
    }
}
