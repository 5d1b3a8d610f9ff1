// Stand-in for Mojang's vertex layout (com.mojang.blaze3d.vertex.VertexFormat): a named format and the primitive modes.
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    private final String name;

    VertexFormat(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    public enum Mode {
        LINES,
        QUADS
    }
}
