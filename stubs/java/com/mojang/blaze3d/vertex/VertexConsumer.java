// Stand-in for Minecraft's com.mojang.blaze3d.vertex.VertexConsumer: receives vertices and their colours.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;

public interface VertexConsumer {
    VertexConsumer addVertex(Matrix4f pose, float x, float y, float z);

    VertexConsumer setColor(float red, float green, float blue, float alpha);
}
