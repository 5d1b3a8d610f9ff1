package dev.lorvivik.simulatedcoasters.track.cart;

import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;

import org.jetbrains.annotations.Nullable;

/**
 * Rules for the chain links that couple carts into trains.
 */
public final class CoasterCartTrainLinkConstraint {

    private CoasterCartTrainLinkConstraint() {
    }

    /** The translation key of the reason the two carts may not be coupled, or null when coupling is allowed. */
    @Nullable
    public static String coupleRejectLangKey(SubLevel a, SubLevel b) {
        return null;
    }

    /** Every cart of the cart's linked train, the cart itself included; empty for an unlinked cart. */
    public static Set<UUID> getTrainLinkedCartIds(SubLevel cart) {
        return Set.of();
    }

    /** Lengthens ({@code extend}) or shortens the spacing of the cart's links by one step. */
    public static void editLinkDistances(ServerLevel level, SubLevel cart, boolean extend) {
    }
}
