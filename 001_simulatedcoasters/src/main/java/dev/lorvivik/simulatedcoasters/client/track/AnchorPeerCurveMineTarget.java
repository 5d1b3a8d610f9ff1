package dev.lorvivik.simulatedcoasters.client.track;

import com.simibubi.create.content.trains.track.BezierConnection;

import net.minecraft.core.BlockPos;

import org.jetbrains.annotations.Nullable;

/**
 * The anchor curve being mined: the anchor the player hit and the anchor at the curve's other end, with the primary
 * curve they host (null for a whole anchor, whose peer is ZERO).
 */
public record AnchorPeerCurveMineTarget(BlockPos mined, BlockPos peer, @Nullable BezierConnection curve) {
}
