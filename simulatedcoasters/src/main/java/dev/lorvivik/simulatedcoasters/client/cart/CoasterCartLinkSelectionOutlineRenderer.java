/*
 * Each client tick, outlines in blue the cart whose id the main-hand stack stores as its link
 * selection, and clears the outline when there is none.
 */
package dev.lorvivik.simulatedcoasters.client.cart;

import dev.lorvivik.simulatedcoasters.item.CoasterCartItem;
import dev.lorvivik.simulatedcoasters.track.cart.CoasterCartResolve;

import java.util.UUID;

import net.createmod.catnip.outliner.Outliner;
import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Outlines the cart remembered by a held cart item's link selection.
 */
@OnlyIn(Dist.CLIENT)
public final class CoasterCartLinkSelectionOutlineRenderer {
    private static final String OUTLINER_KEY = "coaster_cart_link_selection";
    private static final int OUTLINE_COLOR = 0x1D9CCF;

    private CoasterCartLinkSelectionOutlineRenderer() {
    }

    public static void clientTick(Minecraft mc) {
        // No player, no level or a hidden GUI gives no selection; otherwise the main-hand stack is
        // read whatever item it is.
        UUID selected = mc.player == null || mc.level == null || mc.options.hideGui ? null
                : CoasterCartItem.readLinkSelection(mc.player.getMainHandItem());
        // An id that resolves to no cart reaches showCart as null, which clears the key.
        CoasterCartOutlineRenderer.showCart(Outliner.getInstance(), OUTLINER_KEY,
                selected == null ? null : CoasterCartResolve.findCartById(mc.level, selected), OUTLINE_COLOR);
    }
}
