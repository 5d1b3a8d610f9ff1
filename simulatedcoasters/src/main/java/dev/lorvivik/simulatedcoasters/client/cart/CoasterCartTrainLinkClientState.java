/*
 * Keeps the client's copy of cart train links as a two-level map from dimension to cart id to that
 * cart's link entries. Each sync replaces a cart's whole list, and an empty sync deletes the
 * cart's entry. Every query goes through linksFor, which returns an empty list for an unknown
 * dimension or cart. Both map levels are ConcurrentHashMap instances.
 */
package dev.lorvivik.simulatedcoasters.client.cart;

import dev.lorvivik.simulatedcoasters.track.cart.CoasterCartTrainLinkSync;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Client-side copy of cart train links, keyed by dimension and cart id.
 */
@OnlyIn(Dist.CLIENT)
public final class CoasterCartTrainLinkClientState {

    /**
     * Inner maps are created on the first non-empty sync for a dimension and are only dropped as a
     * whole by clearDimension.
     */
    private static final Map<ResourceKey<Level>, Map<UUID, List<CoasterCartTrainLinkSync.LinkEntry>>> LINKS_BY_DIMENSION =
            new ConcurrentHashMap<>();

    private CoasterCartTrainLinkClientState() {}

    public static void applySync(
            ResourceKey<Level> dimension,
            UUID cartId,
            List<CoasterCartTrainLinkSync.LinkEntry> links) {
        // An empty list removes the cart instead of storing an empty entry, and it never creates a
        // dimension map.
        if (links.isEmpty()) {
            Map<UUID, List<CoasterCartTrainLinkSync.LinkEntry>> dim = LINKS_BY_DIMENSION.get(dimension);
            if (dim != null) {
                dim.remove(cartId);
            }
        } else {
            // List.copyOf stores an immutable copy, so later edits to the caller's list do not
            // show here. It throws if any entry is null.
            LINKS_BY_DIMENSION
                    .computeIfAbsent(dimension, d -> new ConcurrentHashMap<>())
                    .put(cartId, List.copyOf(links));
        }
    }

    public static List<CoasterCartTrainLinkSync.LinkEntry> linksFor(ResourceKey<Level> dimension, UUID cartId) {
        Map<UUID, List<CoasterCartTrainLinkSync.LinkEntry>> dim = LINKS_BY_DIMENSION.get(dimension);
        return dim == null ? List.of() : dim.getOrDefault(cartId, List.of());
    }

    public static boolean hasLinkBetween(ResourceKey<Level> dimension, UUID cartA, UUID cartB) {
        // A cart always counts as linked to itself.
        if (cartA.equals(cartB)) {
            return true;
        }
        // Both carts' lists are searched, so a link listed on only one side still counts.
        for (CoasterCartTrainLinkSync.LinkEntry e : linksFor(dimension, cartA)) {
            if (e.partnerId().equals(cartB)) {
                return true;
            }
        }
        for (CoasterCartTrainLinkSync.LinkEntry e : linksFor(dimension, cartB)) {
            if (e.partnerId().equals(cartA)) {
                return true;
            }
        }
        return false;
    }

    public static List<UUID> partnerIds(ResourceKey<Level> dimension, UUID cartId) {
        return linksFor(dimension, cartId).stream().map(CoasterCartTrainLinkSync.LinkEntry::partnerId).toList();
    }

    public static void clearDimension(ResourceKey<Level> dimension) {
        LINKS_BY_DIMENSION.remove(dimension);
    }

    /** Read-only view of the links in a dimension. Returns an empty map when nothing is tracked. */
    public static Map<UUID, List<CoasterCartTrainLinkSync.LinkEntry>> snapshot(ResourceKey<Level> dimension) {
        Map<UUID, List<CoasterCartTrainLinkSync.LinkEntry>> dim = LINKS_BY_DIMENSION.get(dimension);
        // A non-empty result is a live read-only view, so later syncs show through it. An empty or
        // missing dimension gives a fixed Map.of() that never updates.
        return dim == null || dim.isEmpty() ? Map.of() : Collections.unmodifiableMap(dim);
    }
}
