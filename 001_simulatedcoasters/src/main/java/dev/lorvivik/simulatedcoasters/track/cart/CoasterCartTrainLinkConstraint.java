package dev.lorvivik.simulatedcoasters.track.cart;

import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.lorvivik.simulatedcoasters.client.cart.CoasterCartTrainLinkClientState;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Rules for the chain links that couple carts into trains. The server keeps the links; each client keeps the copy
 * it was sent ({@link CoasterCartTrainLinkClientState}), and the rules read the side they run on.
 */
public final class CoasterCartTrainLinkConstraint {
    /** A cart couples at its front and at its rear. */
    private static final int MAX_LINKS_PER_CART = 2;
    /** Per server level: each cart's partners and the spacing to each. A link is kept at both of its carts. */
    private static final Map<Level, Map<UUID, Map<UUID, Double>>> SERVER_LINKS = new WeakHashMap<>();

    private CoasterCartTrainLinkConstraint() {
    }

    /** The translation key of the reason the two carts may not be coupled, or null when coupling is allowed. */
    @Nullable
    public static String coupleRejectLangKey(SubLevel a, SubLevel b) {
        Collection<UUID> partnersA = partnerIds(a.getLevel(), a.getUniqueId());
        if (partnersA.contains(b.getUniqueId())) {
            return "simulatedcoasters.cart.link_exists";
        }
        if (partnersA.size() >= MAX_LINKS_PER_CART
                || partnerIds(b.getLevel(), b.getUniqueId()).size() >= MAX_LINKS_PER_CART) {
            return "simulatedcoasters.cart.link_full";
        }
        // A train is a chain of carts; closing it into a ring is refused.
        if (getTrainLinkedCartIds(a).contains(b.getUniqueId())) {
            return "simulatedcoasters.cart.link_same_train";
        }
        return null;
    }

    /** Every cart of the cart's linked train, the cart itself included; empty for an unlinked cart. */
    public static Set<UUID> getTrainLinkedCartIds(SubLevel cart) {
        Set<UUID> train = new HashSet<>();
        Deque<UUID> open = new ArrayDeque<>();
        open.add(cart.getUniqueId());
        while (!open.isEmpty()) {
            for (UUID partner : partnerIds(cart.getLevel(), open.poll())) {
                // Links are kept at both carts, so the walk comes back to the cart itself.
                if (train.add(partner)) {
                    open.add(partner);
                }
            }
        }
        return train;
    }

    /** Couples the two carts at the given spacing and sends both carts' links to the clients. */
    static void link(ServerLevel level, SubLevel a, SubLevel b, double distance) {
        links(level, a.getUniqueId()).put(b.getUniqueId(), distance);
        links(level, b.getUniqueId()).put(a.getUniqueId(), distance);
        sync(level, a.getUniqueId());
        sync(level, b.getUniqueId());
    }

    /**
     * Lengthens ({@code extend}) or shortens the spacing of each of the cart's links by one step; a link the step
     * would take past the spacing limits keeps its spacing.
     */
    public static void editLinkDistances(ServerLevel level, SubLevel cart, boolean extend) {
        UUID id = cart.getUniqueId();
        for (Map.Entry<UUID, Double> link : links(level, id).entrySet()) {
            double distance = link.getValue()
                    + (extend ? CoasterCartLinkPlacement.LINK_DISTANCE_SNAP_STEP : -CoasterCartLinkPlacement.LINK_DISTANCE_SNAP_STEP);
            if (!CoasterCartLinkPlacement.rejectsLinkDistance(distance)) {
                link.setValue(distance);
                links(level, link.getKey()).put(id, distance);
                sync(level, link.getKey());
            }
        }
        sync(level, id);
    }

    private static Collection<UUID> partnerIds(Level level, UUID cartId) {
        return level.isClientSide()
                ? CoasterCartTrainLinkClientState.partnerIds(level.dimension(), cartId)
                : links(level, cartId).keySet();
    }

    private static Map<UUID, Double> links(Level level, UUID cartId) {
        return SERVER_LINKS.computeIfAbsent(level, l -> new HashMap<>()).computeIfAbsent(cartId, id -> new LinkedHashMap<>());
    }

    private static void sync(ServerLevel level, UUID cartId) {
        CoasterCartTrainLinkSync.send(level, cartId, links(level, cartId).entrySet().stream()
                .map(e -> new CoasterCartTrainLinkSync.LinkEntry(e.getKey(), e.getValue()))
                .toList());
    }
}
