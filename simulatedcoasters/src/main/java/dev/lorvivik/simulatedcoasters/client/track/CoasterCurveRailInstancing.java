package dev.lorvivik.simulatedcoasters.client.track;

import com.simibubi.create.content.trains.track.BezierConnection;

import dev.lorvivik.simulatedcoasters.track.anchor.CoasterAnchorpointBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Rail instancing queries for anchor-hosted coaster curves.
 */
@OnlyIn(Dist.CLIENT)
public final class CoasterCurveRailInstancing {

    private CoasterCurveRailInstancing() {
    }

    /**
     * True when the anchor at that end of the curve has no leg besides this curve, i.e. the track
     * ends there. An end without an anchor block entity is not an open end.
     */
    public static boolean isOpenCurveEnd(Level level, BezierConnection bc, boolean atStart) {
        BlockPos end = atStart ? bc.bePositions.getFirst() : bc.bePositions.getSecond();
        BlockPos other = atStart ? bc.bePositions.getSecond() : bc.bePositions.getFirst();
        if (!(level.getBlockEntity(end) instanceof CoasterAnchorpointBlockEntity anchor)) {
            return false;
        }
        // The peer map lists every leg at both of its ends, so this curve itself shows up as other.
        for (BlockPos peer : anchor.getAnchorPeerCurvesView().keySet()) {
            if (!peer.equals(other)) {
                return false;
            }
        }
        return true;
    }
}
