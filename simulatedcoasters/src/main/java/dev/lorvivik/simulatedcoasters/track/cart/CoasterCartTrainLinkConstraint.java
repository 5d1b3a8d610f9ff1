package dev.lorvivik.simulatedcoasters.track.cart;

import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.lorvivik.simulatedcoasters.client.cart.CoasterCartTrainLinkClientState;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * Rules for the chain links that couple carts into trains. The server keeps each link at both carts; a client reads
 * the copy it was sent.
 */
public final class CoasterCartTrainLinkConstraint {
    /** A cart couples at its front and at its rear. */
    private static final int MAX_LINKS_PER_CART = 2;
    private static final Map<Level, Map<UUID, Map<UUID, Double>>> SERVER_LINKS = new WeakHashMap<>();

    private CoasterCartTrainLinkConstraint() {
    }

    /** The translation key of the reason the two carts may not be coupled, or null when coupling is allowed. */
    @Nullable
    public static String coupleRejectLangKey(SubLevel a, SubLevel b) {
        Collection<UUID> partners = partnerIds(a.getLevel(), a.getUniqueId());
        if (partners.contains(b.getUniqueId())) {
            return "simulatedcoasters.cart.link_exists";
        }
        if (partners.size() >= MAX_LINKS_PER_CART
                || partnerIds(b.getLevel(), b.getUniqueId()).size() >= MAX_LINKS_PER_CART) {
            return "simulatedcoasters.cart.link_full";
        }
        // A train is a chain of carts, never closed into a ring.
        return getTrainLinkedCartIds(a).contains(b.getUniqueId()) ? "simulatedcoasters.cart.link_same_train" : null;
    }

    /** Every cart of the cart's linked train, the cart itself included; empty for an unlinked cart. */
    public static Set<UUID> getTrainLinkedCartIds(SubLevel cart) {
        Set<UUID> train = new HashSet<>();
        ArrayDeque<UUID> open = new ArrayDeque<>(Set.of(cart.getUniqueId()));
        while (!open.isEmpty()) {
            for (UUID partner : partnerIds(cart.getLevel(), open.poll())) {
                if (train.add(partner)) {
                    open.add(partner);
                }
            }
        }
        return train;
    }

    static void link(ServerLevel level, SubLevel a, SubLevel b, double spacing) {
        links(level, a.getUniqueId()).put(b.getUniqueId(), spacing);
        links(level, b.getUniqueId()).put(a.getUniqueId(), spacing);
        sync(level, a.getUniqueId());
        sync(level, b.getUniqueId());
    }

    /** Lengthens or shortens each of the cart's links by a step, within the spacing limits. */
    public static void editLinkDistances(ServerLevel level, SubLevel cart, boolean extend) {
        UUID id = cart.getUniqueId();
        for (Map.Entry<UUID, Double> link : links(level, id).entrySet()) {
            double spacing = link.getValue() + (extend ? 1 : -1) * CoasterCartLinkPlacement.LINK_DISTANCE_SNAP_STEP;
            if (!CoasterCartLinkPlacement.rejectsLinkDistance(spacing)) {
                link.setValue(spacing);
                links(level, link.getKey()).put(id, spacing);
                sync(level, link.getKey());
            }
        }
        sync(level, id);
    }

    private static Collection<UUID> partnerIds(Level level, UUID cartId) {
        return level.isClientSide() ? CoasterCartTrainLinkClientState.partnerIds(level.dimension(), cartId)
                : links(level, cartId).keySet();
    }

    private static Map<UUID, Double> links(Level level, UUID cartId) {
        return SERVER_LINKS.computeIfAbsent(level, l -> new HashMap<>()).computeIfAbsent(cartId, id -> new LinkedHashMap<>());
    }

    private static void sync(ServerLevel level, UUID cartId) {
        PacketDistributor.sendToPlayersInDimension(level, new CoasterCartTrainLinkSync(cartId, links(level, cartId)
                .entrySet().stream().map(e -> new CoasterCartTrainLinkSync.LinkEntry(e.getKey(), e.getValue())).toList()));
    }
}
