// Stand-in for Minecraft's com.mojang.blaze3d.vertex.DefaultVertexFormat: a few named vertex layouts.
package com.mojang.blaze3d.vertex;

public final class DefaultVertexFormat {
    /**
     * Each format here is only a name, without Minecraft's list of vertex elements.
     */
    public static final VertexFormat POSITION = new VertexFormat("position");
    public static final VertexFormat POSITION_COLOR = new VertexFormat("position_color");
    public static final VertexFormat POSITION_TEX = new VertexFormat("position_tex");
    public static final VertexFormat POSITION_TEX_COLOR = new VertexFormat("position_tex_color");

    private DefaultVertexFormat() {
    }
}
