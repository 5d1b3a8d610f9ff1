/*
 * Chooses which endpoint of an anchor-to-anchor curve to crumble. It returns the endpoint whose
 * anchor block entity stores the primary side of the curve to the other endpoint. The mined
 * endpoint is checked before the peer, and the mined endpoint is returned when neither qualifies.
 */
package dev.lorvivik.simulatedcoasters.client.track;

import com.simibubi.create.content.trains.track.BezierConnection;

import dev.lorvivik.simulatedcoasters.track.anchor.CoasterAnchorpointBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public final class AnchorPeerCurveFlywheelPos {

    private AnchorPeerCurveFlywheelPos() {
    }

    public static BlockPos crumbleAnchor(Level level, AnchorPeerCurveMineTarget target) {
        return crumbleAnchor(level, target.mined(), target.peer());
    }

    /**
     * For example, if only the peer's anchor holds a primary connection keyed by the mined
     * position, the peer is returned. If neither anchor holds one, mined is returned.
     */
    public static BlockPos crumbleAnchor(Level level, BlockPos mined, BlockPos peer) {
        BlockPos primaryPos = primaryHolder(level, mined, peer);
        return primaryPos != null ? primaryPos : mined;
    }

    // Returns whichever endpoint holds the primary side of the curve, if any
    @Nullable
    private static BlockPos primaryHolder(Level level, BlockPos mined, BlockPos peer) {
        // Each anchor's curve view is keyed by the opposite endpoint, so the lookup uses peer here
        // and mined below.
        if (level.getBlockEntity(mined) instanceof CoasterAnchorpointBlockEntity am) {
            BezierConnection bc = am.getAnchorPeerCurvesView().get(peer);
            if (bc != null && bc.isPrimary()) {
                return mined;
            }
        }
        if (level.getBlockEntity(peer) instanceof CoasterAnchorpointBlockEntity ap) {
            BezierConnection bc = ap.getAnchorPeerCurvesView().get(mined);
            if (bc != null && bc.isPrimary()) {
                return peer;
            }
        }
        return null;
    }
}
