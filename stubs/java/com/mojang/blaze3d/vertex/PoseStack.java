// Stand-in for Minecraft's com.mojang.blaze3d.vertex.PoseStack: a stack of transformation matrices, with real JOML math.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;

public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() {
        poses.addLast(new Pose(new Matrix4f()));
    }

    public void pushPose() {
        poses.addLast(new Pose(new Matrix4f(poses.getLast().pose)));
    }

    public void popPose() {
        if (poses.size() == 1) throw new IllegalStateException("popPose without matching pushPose");
        poses.removeLast();
    }

    public Pose last() {
        return poses.getLast();
    }

    public void translate(float x, float y, float z) {
        poses.getLast().pose.translate(x, y, z);
    }

    public void translate(double x, double y, double z) {
        translate((float) x, (float) y, (float) z);
    }

    public void scale(float x, float y, float z) {
        poses.getLast().pose.scale(x, y, z);
    }

    /**
     * Holds only the position matrix; Minecraft's Pose also keeps a normal matrix, which translate
     * and scale update.
     */
    public static final class Pose {
        private final Matrix4f pose;

        private Pose(Matrix4f pose) {
            this.pose = pose;
        }

        public Matrix4f pose() {
            return pose;
        }
    }
}
