// Stand-in for NeoForge's QuadTransformers (net.neoforged.neoforge.client.model): moves quads' vertex positions.
package net.neoforged.neoforge.client.model;

import com.mojang.math.Transformation;

import net.minecraft.client.renderer.block.model.BakedQuad;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public final class QuadTransformers {
    private QuadTransformers() {
    }

    public static IQuadTransformer applying(Transformation transform) {
        Matrix4f matrix = transform.getMatrix();
        return quad -> {
            int[] vertices = quad.getVertices().clone();
            // Only positions move; NeoForge's version also rotates the packed normals and gives a
            // no-op transformer for the identity.
            for (int i = 0; i < vertices.length; i += IQuadTransformer.STRIDE) {
                Vector3f pos = matrix.transformPosition(new Vector3f(Float.intBitsToFloat(vertices[i]),
                        Float.intBitsToFloat(vertices[i + 1]), Float.intBitsToFloat(vertices[i + 2])));
                vertices[i] = Float.floatToRawIntBits(pos.x);
                vertices[i + 1] = Float.floatToRawIntBits(pos.y);
                vertices[i + 2] = Float.floatToRawIntBits(pos.z);
            }
            return new BakedQuad(vertices, quad.getTintIndex(), quad.getDirection(), quad.getSprite(), quad.isShade());
        };
    }
}
