package dev.lorvivik.simulatedcoasters.client.track;

import com.simibubi.create.content.trains.track.BezierConnection;

import net.minecraft.core.BlockPos;

/**
 * The anchor curve a tool is used on: the anchor nearer the hit, the anchor at the other end, and the curve.
 */
public record AnchorPeerCurveMineTarget(BlockPos mined, BlockPos peer, BezierConnection curve) {
}
