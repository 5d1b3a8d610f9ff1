/*
 * Handles chain right-clicks on carts in two steps. The first click stores the cart's UUID on the
 * chain stack through CoasterCartLinkSelection, and a later click on a different live cart tries
 * to link the pair. A link is refused, and the stored cart kept, when the bearing distance is NaN
 * or out of range, or when the couple constraint returns a reject key. Both sides consume the
 * click, but only the server creates the link.
 */
package dev.lorvivik.simulatedcoasters.track.cart;

import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.lorvivik.simulatedcoasters.client.cart.CoasterCartChainLinkOutlineClient;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Chain clicks on carts: the first click remembers a cart on the chain stack, the second links the two.
 */
public final class CoasterCartChainLinkInteraction {

    private CoasterCartChainLinkInteraction() {
    }

    /** The cart whose plot the crosshair's block hit lies in, or null for a miss or a non-cart block. */
    @Nullable
    public static SubLevel resolveHoveredCart(Level level, HitResult hitResult) {
        if (hitResult.getType() != HitResult.Type.BLOCK || !(hitResult instanceof BlockHitResult blockHit)) {
            return null;
        }
        return CoasterCartResolve.findCartSubLevelAt(level, blockHit.getBlockPos());
    }

    /** Both sides, each on its copy of the chain; a refused link keeps the first cart stored. */
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        ItemStack chain = event.getItemStack();
        Level level = event.getLevel();
        // Only a chain aimed at a cart plot goes on; any other click passes through untouched.
        SubLevel clicked = chain.is(Items.CHAIN) ? CoasterCartResolve.findCartSubLevelAt(level, event.getPos()) : null;
        if (clicked == null || clicked.isRemoved()) {
            return;
        }
        // The click is cancelled before any refusal, so it never reaches the block, even when no
        // link results.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        UUID selectedId = CoasterCartLinkSelection.readLinkTarget(chain);
        SubLevel selected = selectedId == null ? null : CoasterCartResolve.findCartById(level, selectedId);
        // A missing or removed stored cart, or a second click on the same cart, makes the clicked
        // cart the new first end.
        if (selected == null || selected.isRemoved() || selectedId.equals(clicked.getUniqueId())) {
            CoasterCartLinkSelection.setLinkTarget(chain, clicked.getUniqueId());
            return;
        }
        if (level.isClientSide()) {
            CoasterCartChainLinkOutlineClient.playDenyIfCoupleBlocked(chain, clicked);
        }
        // A null partial tick measures the logical poses, the ones the server simulates.
        double distance = CoasterCartLinkPlacement.bearingCenterDistance(selected, clicked, null);
        if (Double.isNaN(distance) || CoasterCartLinkPlacement.rejectsLinkDistance(distance)
                || CoasterCartTrainLinkConstraint.coupleRejectLangKey(selected, clicked) != null) {
            return;
        }
        // The stored cart is cleared only after every check passes.
        CoasterCartLinkSelection.clearLinkTarget(chain);
        if (level instanceof ServerLevel server) {
            // Partial tick 1.0 is again the logical pose. The spacing snaps to quarter blocks
            // unless this player suppresses snapping, then is clamped to 1 to 3 blocks.
            CoasterCartTrainLinkConstraint.link(server, selected, clicked, CoasterCartLinkPlacement.resolveChainLinkDistance(
                    server, selected, clicked, 1.0, CoasterCartLinkSnapPayload.isSuppress(event.getEntity().getUUID())));
        }
    }
}
