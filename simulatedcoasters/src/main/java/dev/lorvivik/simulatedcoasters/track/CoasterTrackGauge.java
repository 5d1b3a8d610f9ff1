package dev.lorvivik.simulatedcoasters.track;

/**
 * Sizes of coaster track: the longest anchor-to-anchor span and the placement preview's rail
 * offsets. The preview's end markers are lifted by the same amount as its curve rails.
 */
public final class CoasterTrackGauge {
    /** Create's longest track placement, in blocks. */
    private static final long MAX_CURVE_ENDPOINT_SPAN_BLOCKS = 32;
    /** Curve iterator samples sit this far above the spine. */
    private static final double ITERATOR_SPINE_LIFT = 0.1875;
    private static final double PREVIEW_SPINE_VERTICAL_BUMP = 0.25;

    private CoasterTrackGauge() {
    }

    public static long maxCoasterCurveEndpointSpanBlocksSq() {
        return MAX_CURVE_ENDPOINT_SPAN_BLOCKS * MAX_CURVE_ENDPOINT_SPAN_BLOCKS;
    }

    public static double coasterPreviewSpineVerticalBumpBlocks() {
        return PREVIEW_SPINE_VERTICAL_BUMP;
    }

    public static double coasterPreviewCurveLiftAlongFaceUp() {
        return PREVIEW_SPINE_VERTICAL_BUMP - ITERATOR_SPINE_LIFT;
    }

    public static double coasterPreviewRailWorldYOffsetBlocks() {
        return 0;
    }

    /** Lateral distance of each preview rail from the spine. */
    public static float coasterPreviewRailHalfGauge() {
        return 0.4375f;
    }
}
