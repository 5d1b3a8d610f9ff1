/*
 * While a cart is selected for editing and a wrench is held, this shows the cart's train link
 * distances on the action bar each client tick and draws a centered hint row above the hotbar
 * during HUD rendering. Both clientTick and render first pass the same shouldShow gate. Each then
 * reads the active cart's links from CoasterCartTrainLinkClientState, keyed by dimension and cart
 * id. The static actionBarShowing flag records whether this class last wrote the action bar, so it
 * can blank that bar once when the conditions lapse.
 */
package dev.lorvivik.simulatedcoasters.client.cart;

import com.simibubi.create.AllItems;

import dev.lorvivik.simulatedcoasters.client.track.BezierHandleDragManager;
import dev.lorvivik.simulatedcoasters.track.CoasterBezierHandleEdit;
import dev.lorvivik.simulatedcoasters.track.cart.CoasterCartResolve;
import dev.lorvivik.simulatedcoasters.track.cart.CoasterCartTrainLinkSync;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.util.FastColor;
import net.minecraft.world.level.GameType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.jetbrains.annotations.Nullable;

/**
 * Action-bar link distances and a bottom row hint while cart edit is active.
 */
@OnlyIn(Dist.CLIENT)
public final class CoasterCartEditHud {
    /**
     * Set after clientTick pushes a line and cleared when that line is blanked, so an empty
     * message is sent only once rather than on every tick.
     */
    private static boolean actionBarShowing;

    private CoasterCartEditHud() {}

    /**
     * Checks run in a fixed order: a missing player, a hidden GUI or an open screen, then
     * spectator mode, then edit mode being off, then no wrench in either hand. Last, the active
     * cart must still resolve in the current level. The first failing check returns false.
     */
    public static boolean shouldShow(final Minecraft mc) {
        if (mc.player == null || mc.options.hideGui || mc.screen != null) {
            return false;
        }
        if (mc.gameMode.getPlayerMode() == GameType.SPECTATOR) {
            return false;
        }
        if (!CoasterCartEditMode.isActive()) {
            return false;
        }
        if (!AllItems.WRENCH.isIn(mc.player.getMainHandItem()) && !AllItems.WRENCH.isIn(mc.player.getOffhandItem())) {
            return false;
        }
        final UUID cartId = CoasterCartEditMode.getActiveCartId();
        return cartId != null && mc.level != null && CoasterCartResolve.findCartById(mc.level, cartId) != null;
    }

    /**
     * Runs each client tick. A failing gate or an empty link list blanks the action bar, but only
     * when this class had put text there.
     */
    public static void clientTick(final Minecraft mc) {
        if (!shouldShow(mc)) {
            clearActionBarIfShowing(mc.player);
            return;
        }
        final UUID cartId = CoasterCartEditMode.getActiveCartId();
        // These repeat parts of the shouldShow gate so the reads below never dereference null.
        if (cartId == null || mc.level == null || mc.player == null) {
            return;
        }
        final List<CoasterCartTrainLinkSync.LinkEntry> links =
                CoasterCartTrainLinkClientState.linksFor(mc.level.dimension(), cartId);
        final MutableComponent topRow = buildActionBarLine(links);
        if (topRow == null) {
            clearActionBarIfShowing(mc.player);
            return;
        }
        // The second argument routes the text to the action bar instead of chat. Resending it
        // every tick keeps the line up for as long as editing lasts.
        mc.player.displayClientMessage(topRow, true);
        actionBarShowing = true;
    }

    /**
     * Draws only the bottom hint row. It picks the "no connections" text when the active cart has
     * no links.
     */
    public static void render(final Minecraft mc, final GuiGraphics guiGraphics) {
        if (!shouldShow(mc)) {
            return;
        }
        final UUID cartId = CoasterCartEditMode.getActiveCartId();
        if (cartId == null || mc.level == null) {
            return;
        }
        final List<CoasterCartTrainLinkSync.LinkEntry> links =
                CoasterCartTrainLinkClientState.linksFor(mc.level.dimension(), cartId);
        renderBottomHintRow(mc, guiGraphics, links.isEmpty());
    }

    /**
     * Only resets the flag and sends nothing, so a later clear does not try to blank a line from
     * the unloaded level.
     */
    public static void clearOnLevelUnload() {
        actionBarShowing = false;
    }

    /**
     * White action-bar line with the distance of one or two train links.
     */
    @Nullable
    private static MutableComponent buildActionBarLine(final List<CoasterCartTrainLinkSync.LinkEntry> links) {
        // A null result makes clientTick clear the action bar instead of showing an empty line.
        if (links.isEmpty()) {
            return null;
        }
        final int whiteRgb = 0xFFFFFF;
        final Style styleWhite = Style.EMPTY.withColor(TextColor.fromRgb(whiteRgb));
        // Exactly one link gives a single distance text. Two or more show only the first two
        // entries, labelled A and B and joined by the separator key from the bezier anchor status
        // line.
        if (links.size() == 1) {
            final String meters = formatLinkMeters(links.get(0).centerDistance());
            return Component.translatable("simulatedcoasters.cart.edit_link_distance", meters).withStyle(styleWhite);
        }
        final String a = formatLinkMeters(links.get(0).centerDistance());
        final String b = formatLinkMeters(links.get(1).centerDistance());
        return Component.empty()
                .append(Component.translatable("simulatedcoasters.cart.edit_link_a", a).withStyle(styleWhite))
                .append(Component.translatable("simulatedcoasters.track.bezier_edit_anchor_status_sep").withStyle(styleWhite))
                .append(Component.translatable("simulatedcoasters.cart.edit_link_b", b).withStyle(styleWhite));
    }

    /**
     * Narrows the center distance in blocks to float so link distances share the bezier lift
     * readout format.
     */
    private static String formatLinkMeters(final double centerDistanceBlocks) {
        return CoasterBezierHandleEdit.formatLiftMetersReadout((float) centerDistanceBlocks);
    }

    /**
     * Centers the hint horizontally. With a 320-wide GUI and a 100-pixel hint, x = (320 - 100) / 2
     * = 110. The row height comes from the bezier edit helper, so both edit modes use the same
     * row.
     */
    private static void renderBottomHintRow(final Minecraft mc, final GuiGraphics guiGraphics, final boolean noConnections) {
        final int whiteRgb = 0xFFFFFF;
        MutableComponent hint = noConnections
                ? Component.translatable("simulatedcoasters.cart.edit_no_connections")
                : Component.translatable("simulatedcoasters.cart.edit_extend_shorten_hint");
        hint = hint.withStyle(Style.EMPTY.withColor(TextColor.fromRgb(whiteRgb)));
        final Font font = mc.font;
        final int w = font.width(hint);
        final int x = (guiGraphics.guiWidth() - w) / 2;
        final int y = BezierHandleDragManager.editHudRowAboveHotbarY(mc, guiGraphics);
        guiGraphics.drawStringWithBackdrop(font, hint, x, y, w, FastColor.ARGB32.color(255, whiteRgb));
    }

    /**
     * A null player leaves the flag set, so the blanking is retried on a later tick.
     */
    private static void clearActionBarIfShowing(@Nullable final LocalPlayer player) {
        if (player != null && actionBarShowing) {
            player.displayClientMessage(Component.empty(), true);
            actionBarShowing = false;
        }
    }
}
