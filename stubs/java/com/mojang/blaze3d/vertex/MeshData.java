// Stand-in for Minecraft's com.mojang.blaze3d.vertex.MeshData: the finished vertices of one BufferBuilder.
package com.mojang.blaze3d.vertex;

import java.util.List;

import org.joml.Vector3f;
import org.joml.Vector4f;

public class MeshData implements AutoCloseable {
    private final VertexFormat.Mode mode;
    private final List<Vertex> vertices;

    MeshData(VertexFormat.Mode mode, List<Vertex> vertices) {
        this.mode = mode;
        this.vertices = vertices;
    }

    public VertexFormat.Mode mode() {
        return mode;
    }

    public List<Vertex> vertices() {
        return vertices;
    }

    /**
     * Frees nothing here; Minecraft's MeshData releases its native buffers on close.
     */
    @Override
    public void close() {
    }

    public record Vertex(Vector3f position, Vector4f color) {
    }
}
