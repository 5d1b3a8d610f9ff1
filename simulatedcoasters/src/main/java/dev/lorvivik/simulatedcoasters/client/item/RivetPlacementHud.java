/*
 * Shows two client-only hints while a rivet is held in either hand, with no screen open, the GUI
 * visible and the player not in spectator mode. Each tick, clientTick writes the current placement
 * angle from RivetPlacementOutlineClient into the action bar and records that in actionBarShowing.
 * When the hints stop applying, it sends one empty action-bar message if it had shown one. Each
 * frame, render draws a centred controls row above the hotbar, whose key labels turn white while
 * their mode is active.
 */
package dev.lorvivik.simulatedcoasters.client.item;

import com.mojang.blaze3d.platform.InputConstants;
import com.simibubi.create.AllKeys;

import dev.lorvivik.simulatedcoasters.SimulatedCoasters;
import dev.lorvivik.simulatedcoasters.client.track.BezierHandleDragManager;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.util.FastColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.GameType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.jetbrains.annotations.Nullable;

/**
 * Rivet placement hints — angle in the action bar and a control hint row above the hotbar.
 */
@OnlyIn(Dist.CLIENT)
public final class RivetPlacementHud {
    /**
     * True while this class's angle message may still be in the action bar; it limits the clearing
     * message to one per hide, so other action-bar text is not wiped every tick.
     */
    private static boolean actionBarShowing;

    private RivetPlacementHud() {
    }

    /**
     * Shared gate for the tick and render paths; it checks the player first because holdingRivet
     * reads the player's hands without a null check.
     */
    public static boolean shouldShow(Minecraft mc) {
        if (mc.player == null || mc.options.hideGui || mc.screen != null) {
            return false;
        }
        if (mc.gameMode.getPlayerMode() == GameType.SPECTATOR) {
            return false;
        }
        return holdingRivet(mc);
    }

    public static void clientTick(Minecraft mc) {
        if (!shouldShow(mc)) {
            clearActionBarIfShowing(mc.player);
            return;
        }
        if (mc.player == null) {
            return;
        }
        // Uses the effective angle for the current target, not the base Tab angle, so the bar
        // matches the outline preview.
        int angle = RivetPlacementOutlineClient.displayPreviewYRotationDegrees(mc);
        MutableComponent topRow = Component.translatable("simulatedcoasters.rivet.placement_angle", angle).withStyle(
            Style.EMPTY.withColor(TextColor.fromRgb(0xFFFFFF))
        );
        // The true flag sends the text to the action bar rather than chat; it is resent every tick
        // so it stays visible.
        mc.player.displayClientMessage(topRow, true);
        actionBarShowing = true;
    }

    public static void render(Minecraft mc, GuiGraphics guiGraphics) {
        if (!shouldShow(mc)) {
            return;
        }
        renderBottomHintRow(mc, guiGraphics);
    }

    /**
     * Only forgets the flag, so after a level change the first hidden tick sends no empty message.
     */
    public static void clearOnLevelUnload() {
        actionBarShowing = false;
    }

    private static void renderBottomHintRow(Minecraft mc, GuiGraphics guiGraphics) {
        final int blue = 0xB3C3EF;
        final int white = 0xFFFFFF;
        // Each key label is white while its mode is on (the Alt modifier for free placement, a Tab
        // hold for fine rotation) and blue otherwise; the surrounding text stays blue.
        boolean freePlace = AllKeys.altDown();
        boolean fineRotation = RivetPlacementOutlineClient.isFineRotationActive();
        int altKeyRgb = freePlace ? white : blue;
        int tabKeyRgb = fineRotation ? white : blue;

        Style altKeyStyle = Style.EMPTY.withColor(TextColor.fromRgb(altKeyRgb));
        Style tabKeyStyle = Style.EMPTY.withColor(TextColor.fromRgb(tabKeyRgb));
        Style blueStyle = Style.EMPTY.withColor(TextColor.fromRgb(blue));
        Style whiteStyle = Style.EMPTY.withColor(TextColor.fromRgb(white));

        MutableComponent bracketedAlt = bracketedKey(AllKeys.ALT_MODIFIER.getBoundKey(), altKeyStyle);
        MutableComponent bracketedTab = bracketedKey(tabKeyLabel(), tabKeyStyle);

        // Free-placement hint, then a white separator reusing the bezier edit HUD's translation
        // key, then the rotate hint.
        MutableComponent hint = Component.empty().append(
            Component.translatable("simulatedcoasters.rivet.placement_controls_free", bracketedAlt)
                .withStyle(blueStyle)
        ).append(Component.translatable("simulatedcoasters.track.bezier_edit_anchor_status_sep").withStyle(whiteStyle))
            .append(
                Component.translatable("simulatedcoasters.rivet.placement_controls_rotate", bracketedTab)
                    .withStyle(blueStyle)
            );

        Font font = mc.font;
        int w = font.width(hint);
        // Centres the row: with a 400-wide GUI and 200-wide text, x = (400 - 200) / 2 = 100.
        int x = (guiGraphics.guiWidth() - w) / 2;
        // The row height comes from the bezier handle HUD, so both hint rows sit at the same spot
        // above the hotbar.
        int y = BezierHandleDragManager.editHudRowAboveHotbarY(mc, guiGraphics);
        guiGraphics.drawStringWithBackdrop(font, hint, x, y, w, FastColor.ARGB32.color(255, blue));
    }

    /**
     * The localised, upper-cased name of Tab, read from the key itself: a KeyMapping built here
     * would register into the game's key tables every frame.
     */
    private static String tabKeyLabel() {
        return InputConstants.Type.KEYSYM.getOrCreate(InputConstants.KEY_TAB).getDisplayName().getString().toUpperCase();
    }

    /** Wrap key-name text in brackets; label and brackets share the key's style. */
    private static MutableComponent bracketedKey(String keyLabel, Style keyStyle) {
        return Component.literal("[").withStyle(keyStyle).append(Component.literal(keyLabel).withStyle(keyStyle)).append(
            Component.literal("]").withStyle(keyStyle)
        );
    }

    private static boolean holdingRivet(Minecraft mc) {
        Item rivet = SimulatedCoasters.RIVET.get();
        return mc.player.getMainHandItem().is(rivet) || mc.player.getOffhandItem().is(rivet);
    }

    /**
     * Nullable because shouldShow is false when there is no player, and clientTick passes that
     * player through.
     */
    private static void clearActionBarIfShowing(@Nullable LocalPlayer player) {
        if (player == null) {
            return;
        }
        if (actionBarShowing) {
            player.displayClientMessage(Component.empty(), true);
            actionBarShowing = false;
        }
    }
}
