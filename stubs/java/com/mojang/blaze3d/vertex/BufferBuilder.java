// Stand-in for Minecraft's com.mojang.blaze3d.vertex.BufferBuilder: collects transformed vertices in memory instead of a GPU buffer.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

public class BufferBuilder implements VertexConsumer {
    private final VertexFormat.Mode mode;
    private final List<MeshData.Vertex> vertices = new ArrayList<>();
    private boolean built;

    /**
     * The format argument is ignored here; Minecraft's BufferBuilder lays out each vertex by its
     * format. Each vertex here also starts white until setColor is called.
     */
    public BufferBuilder(VertexFormat.Mode mode, VertexFormat format) {
        this.mode = mode;
    }

    @Override
    public VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) {
        if (built) throw new IllegalStateException("Not building");
        Vector3f position = pose.transformPosition(new Vector3f(x, y, z));
        vertices.add(new MeshData.Vertex(position, new Vector4f(1, 1, 1, 1)));
        return this;
    }

    @Override
    public VertexConsumer setColor(float red, float green, float blue, float alpha) {
        if (vertices.isEmpty()) throw new IllegalStateException("Not building");
        vertices.get(vertices.size() - 1).color().set(red, green, blue, alpha);
        return this;
    }

    public MeshData buildOrThrow() {
        if (built) throw new IllegalStateException("Not building");
        if (vertices.isEmpty()) throw new IllegalStateException("BufferBuilder was empty");
        built = true;
        return new MeshData(mode, List.copyOf(vertices));
    }
}
