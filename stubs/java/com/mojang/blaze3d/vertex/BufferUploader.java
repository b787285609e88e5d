// Stand-in for Minecraft's com.mojang.blaze3d.vertex.BufferUploader: drawing is a no-op.
package com.mojang.blaze3d.vertex;

public final class BufferUploader {
    private BufferUploader() {
    }

    public static void drawWithShader(MeshData mesh) {
        mesh.close();
    }
}
