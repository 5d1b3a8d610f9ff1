package dev.lorvivik.simulatedcoasters.track.cart;

import dev.ryanhcode.sable.sublevel.SubLevel;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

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
}
