package dev.lorvivik.simulatedcoasters.track.cart;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Finds sub-levels and carts from ids and clicked positions. Callers still check {@code isRemoved()} themselves.
 */
public final class CoasterCartResolve {

    private CoasterCartResolve() {
    }

    @Nullable
    public static SubLevel findCartById(Level level, UUID cartId) {
        SubLevelContainer container = SubLevelContainer.getContainer(level);
        if (container == null) {
            return null;
        }
        SubLevel sub = container.getSubLevel(cartId);
        return sub != null && isCart(sub) ? sub : null;
    }

    /** The cart whose plot holds the clicked position, whether the click hit the cart block or something built on it. */
    @Nullable
    public static SubLevel findCartSubLevelAt(Level level, BlockPos pos) {
        SubLevel sub = findSubLevelAt(level, pos);
        return sub != null && isCart(sub) ? sub : null;
    }

    /** The sub-level whose plot contains the plot-space position, cart or not. */
    @Nullable
    public static SubLevel findSubLevelAt(Level level, BlockPos pos) {
        return Sable.HELPER.getContaining(level, pos);
    }

    /** The position relative to the sub-level's plot centre, or null when it lies outside that sub-level's plot. */
    @Nullable
    public static BlockPos plotLocalCellAt(Level level, SubLevel sub, BlockPos pos) {
        SubLevel containing = findSubLevelAt(level, pos);
        if (containing == null || !containing.getUniqueId().equals(sub.getUniqueId())) {
            return null;
        }
        return pos.subtract(sub.getPlot().getCenterBlock());
    }

    private static boolean isCart(SubLevel sub) {
        return CoasterCartTrackSnap.representativeBearingPlotPos(sub) != null;
    }
}
