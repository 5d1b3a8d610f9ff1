// Stand-in for Minecraft's render state pieces (net.minecraft.client.renderer.RenderStateShard): named shards, no GL state.
package net.minecraft.client.renderer;

import java.util.OptionalDouble;

public abstract class RenderStateShard {
    protected static final ShaderStateShard RENDERTYPE_LINES_SHADER = new ShaderStateShard("rendertype_lines");
    protected static final ShaderStateShard POSITION_COLOR_SHADER = new ShaderStateShard("position_color");
    protected static final TransparencyStateShard TRANSLUCENT_TRANSPARENCY = new TransparencyStateShard("translucent_transparency");
    protected static final DepthTestStateShard NO_DEPTH_TEST = new DepthTestStateShard("always");

    protected final String name;

    /**
     * setupState and clearState are dropped; Minecraft's keeps them and runs them when the state
     * is applied and cleared.
     */
    public RenderStateShard(String name, Runnable setupState, Runnable clearState) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    public static class ShaderStateShard extends RenderStateShard {
        ShaderStateShard(String name) {
            super(name, () -> {}, () -> {});
        }
    }

    public static class TransparencyStateShard extends RenderStateShard {
        TransparencyStateShard(String name) {
            super(name, () -> {}, () -> {});
        }
    }

    public static class DepthTestStateShard extends RenderStateShard {
        DepthTestStateShard(String name) {
            super("depth_test[" + name + "]", () -> {}, () -> {});
        }
    }

    public static class LineStateShard extends RenderStateShard {
        public LineStateShard(OptionalDouble width) {
            super("line_width[" + (width.isPresent() ? width.getAsDouble() : "window_scale") + "]", () -> {}, () -> {});
        }
    }
}
