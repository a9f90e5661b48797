// Stand-in for Minecraft (Blaze3D): a stack of world-space transforms
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;
import org.joml.Matrix4f;
import org.joml.Quaternionfc;
import org.joml.Vector3f;

public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() { poses.push(new Pose(new Matrix4f())); }

    public void pushPose() { poses.push(new Pose(new Matrix4f(last().pose()))); }

    public void popPose() {
        if (poses.size() == 1) throw new IllegalStateException("Pose stack underflow");
        poses.pop();
    }

    public Pose last() { return poses.peek(); }

    public void translate(double x, double y, double z) { translate((float) x, (float) y, (float) z); }

    public void translate(float x, float y, float z) { last().pose().translate(x, y, z); }

    public void scale(float x, float y, float z) { last().pose().scale(x, y, z); }

    public void mulPose(Quaternionfc rotation) { last().pose().rotate(rotation); }

    /**
     * Pose holds only the position matrix here. The game's Pose also keeps a normal matrix that
     * scale and mulPose update.
     */
    public record Pose(Matrix4f pose) {
        /** The position of a local point in world space. */
        public Vector3f transform(float x, float y, float z) { return pose.transformPosition(x, y, z, new Vector3f()); }
    }
}
