// Stand-in for Minecraft's buffer lookup (net.minecraft.client.renderer.MultiBufferSource): one vertex sink per render type.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.LinkedHashMap;
import java.util.Map;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType renderType);

    class BufferSource implements MultiBufferSource {
        public final Map<RenderType, BufferBuilder> buffers = new LinkedHashMap<>();

        @Override
        public VertexConsumer getBuffer(RenderType renderType) {
            return buffers.computeIfAbsent(renderType, type -> new BufferBuilder());
        }

        /**
         * Does nothing here; Minecraft's draws and clears the batched buffers.
         */
        public void endBatch() {
        }

        public void endBatch(RenderType renderType) {
        }
    }
}
