/*
 * Each client tick, while shears are in the main hand, outlines in red the hovered cart if it has
 * any train links in this dimension; an unlinked cart, another item or no hover clears the
 * outline.
 */
package dev.lorvivik.simulatedcoasters.client.cart;

import dev.ryanhcode.sable.sublevel.SubLevel;

import net.createmod.catnip.outliner.Outliner;
import net.minecraft.client.Minecraft;
import net.minecraft.world.item.Items;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * While shears are held, outlines the linked cart whose links a click would cut.
 */
@OnlyIn(Dist.CLIENT)
public final class CoasterCartShearUnlinkOutlineClient {
    private static final String OUTLINER_KEY = "coaster_cart_shear_unlink";
    private static final int OUTLINE_COLOR = 0xFF4747;

    private CoasterCartShearUnlinkOutlineClient() {
    }

    public static void clientTick(Minecraft mc) {
        SubLevel hover = mc.player == null || !mc.player.getMainHandItem().is(Items.SHEARS) ? null
                : CoasterCartOutlineRenderer.hoveredCart(mc);
        // hover is non-null only when hoveredCart saw a level, so mc.level is set here.
        if (hover != null && CoasterCartTrainLinkClientState.linksFor(mc.level.dimension(), hover.getUniqueId()).isEmpty()) {
            hover = null;
        }
        CoasterCartOutlineRenderer.showCart(Outliner.getInstance(), OUTLINER_KEY, hover, OUTLINE_COLOR);
    }
}
