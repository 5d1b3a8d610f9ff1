// Stand-in for Minecraft's client singleton (net.minecraft.client): the members this project calls, plus a one-process single-player start.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.entity.player.UseItemOnBlockEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    // Typed Level, not the game's ClientLevel: the mods' `mc.level instanceof ClientLevel cl` checks only compile
    // against the real type from Java 21 on, and this build targets Java 17.
    public Level level;
    public LocalPlayer player;
    public Screen screen;
    public MultiPlayerGameMode gameMode;
    public HitResult hitResult;
    public final Options options = new Options();
    public final GameRenderer gameRenderer = new GameRenderer();
    public final LevelRenderer levelRenderer = new LevelRenderer();
    public final MouseHandler mouseHandler = new MouseHandler(this);
    public final Font font = new Font();
    private final User user = new User("Dev");
    private final Window window = new Window(854, 480);
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final SoundManager soundManager = new SoundManager();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private MinecraftServer singleplayerServer;
    private volatile boolean running = true;

    private Minecraft() {
    }

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public User getUser() {
        return user;
    }

    public Window getWindow() {
        return window;
    }

    public RenderBuffers renderBuffers() {
        return renderBuffers;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public BlockRenderDispatcher getBlockRenderer() {
        return blockRenderer;
    }

    /**
     * Only swaps screens; the game also swaps null for the title or death screen and grabs or
     * releases the mouse.
     */
    public void setScreen(Screen screen) {
        if (this.screen != null) {
            this.screen.removed();
        }
        this.screen = screen;
        if (screen != null) {
            screen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    public void stop() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }

    public MinecraftServer getSingleplayerServer() {
        return singleplayerServer;
    }

    public void startSingleplayer() {
        MinecraftServer server = new MinecraftServer();
        ServerLevel overworld = server.overworld();
        ServerPlayer serverPlayer = new ServerPlayer(overworld, user.getName());
        server.getPlayerList().getPlayers().add(serverPlayer);
        singleplayerServer = server;
        ClientLevel clientLevel = new ClientLevel(overworld.dimension());
        level = clientLevel;
        player = new LocalPlayer(clientLevel, user.getName());
        gameMode = new MultiPlayerGameMode();
    }

    /**
     * One tick, no rendering; the camera uses partial tick 1, nothing runs between the tick
     * events, and the server ticks on this thread, not its own.
     */
    public void runTick() {
        mouseHandler.turnPlayer();
        if (player != null) {
            gameRenderer.getMainCamera().setup(level, player, false, false, 1.0F);
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        // The integrated server ticks after the client, so what the client sent this tick is handled first.
        if (singleplayerServer != null) {
            singleplayerServer.tickServer(() -> true);
        }
    }

    // The use key: the key event first (a cancel ends the use there), then the aimed block is used with the main
    // hand on the client and, as the game's packet would, on the server by the server player.
    public void startUseItem() {
        InputEvent.InteractionKeyMappingTriggered key =
                new InputEvent.InteractionKeyMappingTriggered(1, options.keyUse, InteractionHand.MAIN_HAND);
        if (NeoForge.EVENT_BUS.post(key).isCanceled()) {
            if (key.shouldSwingHand()) {
                player.swing(InteractionHand.MAIN_HAND);
            }
            return;
        }
        // Only main-hand block hits are used; the game also tries the off hand, entities and use
        // in air.
        if (hitResult instanceof BlockHitResult hit && hit.getType() == HitResult.Type.BLOCK) {
            useItemOn(player, hit);
            useItemOn(singleplayerServer.getPlayerList().getPlayers().get(0), hit);
        }
    }

    // The attack key: LeftClickBlock on the client, then on the server, where an uncancelled click breaks the block at
    // once (as in creative) after its BreakEvent.
    public void startAttack() {
        // No key event is posted and the arm is not swung, unlike the game's attack.
        if (!(hitResult instanceof BlockHitResult hit) || hit.getType() != HitResult.Type.BLOCK) {
            return;
        }
        BlockPos pos = hit.getBlockPos();
        NeoForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(player, pos, hit.getDirection()));
        ServerPlayer serverPlayer = singleplayerServer.getPlayerList().getPlayers().get(0);
        if (!NeoForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(serverPlayer, pos, hit.getDirection()))
                .isCanceled()
                && !NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(serverPlayer.level(), pos)).isCanceled()) {
            serverPlayer.level().setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        }
    }

    private static void useItemOn(Player user, BlockHitResult hit) {
        if (NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(user, InteractionHand.MAIN_HAND,
                hit.getBlockPos(), hit)).isCanceled()) {
            return;
        }
        UseOnContext context = new UseOnContext(user, InteractionHand.MAIN_HAND, hit);
        if (!NeoForge.EVENT_BUS.post(new UseItemOnBlockEvent(context, UseItemOnBlockEvent.UsePhase.ITEM_BEFORE_BLOCK))
                .isCanceled()) {
            // The block's own use and the ITEM_AFTER_BLOCK phase are skipped, unlike the game,
            // which lets the block act before useOn.
            context.getItemInHand().getItem().useOn(context);
        }
    }
}
