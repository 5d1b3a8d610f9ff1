package dev.lorvivik.simulatedcoasters.client.track;

import net.minecraft.core.BlockPos;

/**
 * The anchor curve being mined: the anchor the player hit and the anchor at the curve's other end.
 */
public record AnchorPeerCurveMineTarget(BlockPos mined, BlockPos peer) {
}
