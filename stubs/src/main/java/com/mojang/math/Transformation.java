// Stand-in for Mojang's Transformation (com.mojang.math): an affine transform held as its matrix.
package com.mojang.math;

import org.joml.Matrix4f;

public final class Transformation {
    private final Matrix4f matrix;

    public Transformation(Matrix4f matrix) {
        this.matrix = matrix;
    }

    public Matrix4f getMatrix() {
        return matrix;
    }
}
