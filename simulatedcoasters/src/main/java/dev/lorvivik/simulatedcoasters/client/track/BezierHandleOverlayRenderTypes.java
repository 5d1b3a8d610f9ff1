package dev.lorvivik.simulatedcoasters.client.track;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.OptionalDouble;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Render types of the Bezier handle overlay. Extends RenderType only to reach its protected
 * render states; it is never instantiated.
 */
@OnlyIn(Dist.CLIENT)
public abstract class BezierHandleOverlayRenderTypes extends RenderType {

    /** Lines drawn without a depth test, so curves and handles show through blocks. */
    public static final RenderType SEE_THROUGH_LINES = create(
        "simulatedcoasters_see_through_lines",
        DefaultVertexFormat.POSITION_COLOR_NORMAL,
        VertexFormat.Mode.LINES,
        256,
        false,
        false,
        CompositeState.builder()
            .setShaderState(RENDERTYPE_LINES_SHADER)
            .setLineState(new LineStateShard(OptionalDouble.empty()))
            .setTransparencyState(TRANSLUCENT_TRANSPARENCY)
            .setDepthTestState(NO_DEPTH_TEST)
            .createCompositeState(false));

    /** Camera-facing handle quads, also drawn without a depth test. */
    public static final RenderType TANGENT_HANDLE_BILLBOARDS = create(
        "simulatedcoasters_tangent_handle_billboards",
        DefaultVertexFormat.POSITION_COLOR,
        VertexFormat.Mode.QUADS,
        256,
        false,
        true,
        CompositeState.builder()
            .setShaderState(POSITION_COLOR_SHADER)
            .setTransparencyState(TRANSLUCENT_TRANSPARENCY)
            .setDepthTestState(NO_DEPTH_TEST)
            .createCompositeState(false));

    private BezierHandleOverlayRenderTypes() {
        super("", DefaultVertexFormat.POSITION_COLOR_NORMAL, VertexFormat.Mode.LINES, 0, false, false, () -> {}, () -> {});
    }

    /** Flushes the tangent-handle billboards drawn by {@link BezierHandleOverlay}. */
    public static void endTangentHandleBillboardBatches(MultiBufferSource.BufferSource buffers) {
        buffers.endBatch(TANGENT_HANDLE_BILLBOARDS);
    }
}
