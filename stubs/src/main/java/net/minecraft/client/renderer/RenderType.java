// Stand-in for Minecraft's render types (net.minecraft.client.renderer.RenderType): named render passes, one instance per pass.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public abstract class RenderType extends RenderStateShard {
    private static final RenderType SOLID = new CompositeRenderType("solid");
    private static final RenderType CUTOUT = new CompositeRenderType("cutout");
    private static final RenderType LEASH = new CompositeRenderType("leash");
    private static final Map<ResourceLocation, RenderType> ENTITY_CUTOUT_NO_CULL = new HashMap<>();

    /**
     * Format, mode, buffer size and both flags are dropped; Minecraft's keeps them.
     */
    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling,
            boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        super(name, setupState, clearState);
    }

    public static RenderType solid() {
        return SOLID;
    }

    public static RenderType cutout() {
        return CUTOUT;
    }

    public static RenderType leash() {
        return LEASH;
    }

    public static RenderType entityCutoutNoCull(ResourceLocation texture) {
        synchronized (ENTITY_CUTOUT_NO_CULL) {
            return ENTITY_CUTOUT_NO_CULL.computeIfAbsent(texture, t -> new CompositeRenderType("entity_cutout_no_cull[" + t + "]"));
        }
    }

    /**
     * Ignores the composite state, so the type keeps only its name.
     */
    public static RenderType create(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
            boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        return new CompositeRenderType(name);
    }

    private static final class CompositeRenderType extends RenderType {
        CompositeRenderType(String name) {
            super(name, null, null, 0, false, false, () -> {}, () -> {});
        }
    }

    public static final class CompositeState {
        private CompositeState() {
        }

        public static CompositeStateBuilder builder() {
            return new CompositeStateBuilder();
        }

        public static class CompositeStateBuilder {
            /**
             * Setters ignore their shard; Minecraft's builder keeps each one for the built state.
             */
            public CompositeStateBuilder setShaderState(ShaderStateShard state) {
                return this;
            }

            public CompositeStateBuilder setLineState(LineStateShard state) {
                return this;
            }

            public CompositeStateBuilder setTransparencyState(TransparencyStateShard state) {
                return this;
            }

            public CompositeStateBuilder setDepthTestState(DepthTestStateShard state) {
                return this;
            }

            public CompositeState createCompositeState(boolean outline) {
                return new CompositeState();
            }
        }
    }
}
