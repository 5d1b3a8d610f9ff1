// Stand-in for Mojang's built-in vertex layouts (com.mojang.blaze3d.vertex.DefaultVertexFormat): the formats this project names.
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
    public static final VertexFormat POSITION_COLOR = new VertexFormat("position_color");
    public static final VertexFormat POSITION_COLOR_NORMAL = new VertexFormat("position_color_normal");
}
