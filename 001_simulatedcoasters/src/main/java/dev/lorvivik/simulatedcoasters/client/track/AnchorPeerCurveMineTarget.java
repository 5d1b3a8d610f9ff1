package dev.lorvivik.simulatedcoasters.client.track;

import com.simibubi.create.content.trains.track.BezierConnection;

import net.minecraft.core.BlockPos;

/**
 * The anchor curve being mined: the anchor the player hit and the anchor at the curve's other end, with the curve.
 */
public record AnchorPeerCurveMineTarget(BlockPos mined, BlockPos peer, BezierConnection curve) {
}
