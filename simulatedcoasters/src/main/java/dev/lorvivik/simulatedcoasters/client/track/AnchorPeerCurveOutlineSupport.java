/*
 * Provides client helpers for drawing outlines of coaster curves between anchors.
 * resolveHostedPrimary maps a coaster BezierConnection to the primary copy that an anchor block
 * entity at one of its endpoints actually stores. It returns null for other materials, for missing
 * hosts, and for curves pending removal. hasSaneOutlineBounds accepts a curve only when its bounds
 * are finite, have positive size on every axis and span at most 512 blocks per axis.
 */
package dev.lorvivik.simulatedcoasters.client.track;

import com.simibubi.create.content.trains.track.BezierConnection;

import dev.lorvivik.simulatedcoasters.CoasterTrackMaterials;
import dev.lorvivik.simulatedcoasters.track.anchor.AnchorPeerCurvePendingRemoval;
import dev.lorvivik.simulatedcoasters.track.anchor.CoasterAnchorpointBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.jetbrains.annotations.Nullable;

@OnlyIn(Dist.CLIENT)
public final class AnchorPeerCurveOutlineSupport {

    /**
     * This is the largest bounds size allowed on each axis separately, in blocks.
     */
    private static final double MAX_OUTLINE_SPAN_BLOCKS = 512;

    private AnchorPeerCurveOutlineSupport() {
    }

    @Nullable
    public static BezierConnection resolveHostedPrimary(Level level, @Nullable BezierConnection bc) {
        if (bc == null || level == null) {
            return null;
        }
        if (!bc.getMaterial().id.equals(CoasterTrackMaterials.COASTER.id)) {
            return null;
        }
        if (AnchorPeerCurvePendingRemoval.isPending(bc)) {
            return null;
        }

        // Normalising to the primary side gives a consistent endpoint order before the hosts are
        // looked up.
        BezierConnection pri = bc.isPrimary() ? bc : bc.secondary();
        BlockPos a = pri.bePositions.getFirst();
        BlockPos b = pri.bePositions.getSecond();

        // The first endpoint is checked first. The first anchor holding a curve to the other
        // endpoint decides the result, and the second is tried only if the first has none.
        for (BlockPos host : new BlockPos[] { a, b }) {
            if (level.getBlockEntity(host) instanceof CoasterAnchorpointBlockEntity anchor) {
                BlockPos peer = host.equals(a) ? b : a;
                BezierConnection hosted = anchor.getAnchorPeerCurvesView().get(peer);
                if (hosted != null) {
                    BezierConnection resolved = hosted.isPrimary() ? hosted : hosted.secondary();
                    // The hosted copy can be a different object from bc, so it is checked for
                    // pending removal again.
                    if (AnchorPeerCurvePendingRemoval.isPending(resolved)) {
                        return null;
                    }
                    return resolved;
                }
            }
        }
        return null;
    }

    public static boolean hasSaneOutlineBounds(BezierConnection bc) {
        AABB bounds = bc.getBounds();
        double dx = bounds.getXsize();
        double dy = bounds.getYsize();
        double dz = bounds.getZsize();
        // Bounds with NaN or infinite sizes fail here, before any size comparison.
        if (!Double.isFinite(dx) || !Double.isFinite(dy) || !Double.isFinite(dz)) {
            return false;
        }
        // A zero-size axis also fails; for example, bounds with no height give dy of 0 and are
        // rejected.
        if (dx <= 0 || dy <= 0 || dz <= 0) {
            return false;
        }
        return dx <= MAX_OUTLINE_SPAN_BLOCKS
            && dy <= MAX_OUTLINE_SPAN_BLOCKS
            && dz <= MAX_OUTLINE_SPAN_BLOCKS;
    }
}
