package dev.lorvivik.simulatedcoasters.client.track;

import com.simibubi.create.content.trains.track.BezierConnection;

import dev.lorvivik.simulatedcoasters.track.CoasterTrackPlacement;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Outliner lines of the curve previewed by an in-progress Bezier handle drag, in the valid or
 * invalid tint; they go away when the drag ends.
 */
@OnlyIn(Dist.CLIENT)
public final class BezierHandleCurvePreviewOutliner {
    private static final String OUTLINER_KEY = "simulatedcoasters_bezier_handle_preview";
    /** Segment key pairs of the last draw, handed back so leftovers are removed. */
    private static int segmentCount;

    private BezierHandleCurvePreviewOutliner() {
    }

    public static void clientTick(Minecraft mc) {
        BezierConnection preview = BezierHandleDragManager.preview;
        if (preview == null) {
            CoasterTrackPlacement.clearCoasterCurveOutlinePreview(OUTLINER_KEY, segmentCount);
            segmentCount = 0;
            return;
        }
        int tint = BezierHandleDragManager.previewValid
            ? BezierHandleDragManager.VALID_TINT
            : BezierHandleDragManager.INVALID_TINT;
        segmentCount = CoasterTrackPlacement.drawCoasterCurveOutlinePreview(preview, OUTLINER_KEY, tint, 0, segmentCount);
    }
}
