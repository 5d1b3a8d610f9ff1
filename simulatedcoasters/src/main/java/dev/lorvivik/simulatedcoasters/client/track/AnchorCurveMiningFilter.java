/*
 * Holds client-wide state for one anchor curve being mined. beginMining records the mined and peer
 * endpoints and switches the filter on, and clear switches it off. While it is active,
 * suppressAnchorBlockBreakTexture matches only those two block positions, and crumblingMatches
 * accepts only a curve joining exactly that endpoint pair.
 */
package dev.lorvivik.simulatedcoasters.client.track;

import com.simibubi.create.content.trains.track.BezierConnection;

import net.minecraft.core.BlockPos;

import org.jetbrains.annotations.Nullable;

public final class AnchorCurveMiningFilter {

    private static boolean active;
    /**
     * Storing the min and max of the packed positions makes the pair order-independent, so (A, B)
     * and (B, A) yield the same two values.
     */
    private static long endpointPairMin;
    private static long endpointPairMax;
    @Nullable
    private static BlockPos endpointA;
    @Nullable
    private static BlockPos endpointB;

    private AnchorCurveMiningFilter() {
    }

    public static void beginMining(BlockPos mined, BlockPos peer) {
        endpointA = mined.immutable();
        endpointB = peer.immutable();
        long la = endpointA.asLong();
        long lb = endpointB.asLong();
        endpointPairMin = Math.min(la, lb);
        endpointPairMax = Math.max(la, lb);
        active = true;
    }

    public static void clear() {
        active = false;
        endpointA = null;
        endpointB = null;
        endpointPairMin = 0;
        endpointPairMax = 0;
    }

    public static boolean suppressAnchorBlockBreakTexture(BlockPos pos) {
        if (!active || endpointA == null || endpointB == null) {
            return false;
        }
        return pos.equals(endpointA) || pos.equals(endpointB);
    }

    public static boolean crumblingMatches(BezierConnection bc) {
        // When inactive this returns true, so every curve counts as matching when nothing is being
        // mined.
        if (!active || endpointA == null || endpointB == null) {
            return true;
        }
        // Compare endpoints order-independently via the primary connection
        BezierConnection p = bc.isPrimary() ? bc : bc.secondary();
        // The primary connection's packed endpoints are sorted the same way as in beginMining, so
        // they compare equal regardless of direction.
        long la = p.bePositions.getFirst().asLong();
        long lb = p.bePositions.getSecond().asLong();
        long mn = Math.min(la, lb);
        long mx = Math.max(la, lb);
        return mn == endpointPairMin && mx == endpointPairMax;
    }
}
