package dev.lorvivik.simulatedcoasters.client.track;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Outliner lines of the curve previewed by an in-progress Bezier handle drag.
 */
@OnlyIn(Dist.CLIENT)
public final class BezierHandleCurvePreviewOutliner {

    private BezierHandleCurvePreviewOutliner() {
    }

    public static void clientTick(Minecraft mc) {
    }
}
