// Stand-in for Blaze3D's PoseStack: a stack of model transforms (JOML matrices).
package com.mojang.blaze3d.vertex;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionfc;

import java.util.ArrayDeque;
import java.util.Deque;

public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() {
        poses.push(new Pose(new Matrix4f(), new Matrix3f()));
    }

    public void pushPose() {
        Pose top = poses.peek();
        poses.push(new Pose(new Matrix4f(top.pose), new Matrix3f(top.normal)));
    }

    public void popPose() {
        poses.pop();
    }

    public Pose last() {
        return poses.peek();
    }

    public boolean isEmpty() {
        return poses.size() == 1;
    }

    public void translate(double x, double y, double z) {
        translate((float) x, (float) y, (float) z);
    }

    public void translate(float x, float y, float z) {
        poses.peek().pose.translate(x, y, z);
    }

    public void scale(float x, float y, float z) {
        Pose p = poses.peek();
        p.pose.scale(x, y, z);
        // A uniform scale leaves the normal matrix alone even when it is negative, whereas Blaze3D
        // flips the normal's signs in that case, so scale(-1, -1, -1) differs.
        if (x != y || y != z) {
            p.normal.scale(1.0F / x, 1.0F / y, 1.0F / z);
        }
    }

    public void mulPose(Quaternionfc rotation) {
        Pose p = poses.peek();
        p.pose.rotate(rotation);
        p.normal.rotate(rotation);
    }

    public void rotate(Quaternionfc rotation) {
        mulPose(rotation);
    }

    /**
     * Only the position matrix changes here, whereas Blaze3D's PoseStack also updates the normal
     * matrix unless the matrix is a pure translation.
     */
    public void mulPose(Matrix4f matrix) {
        poses.peek().pose.mul(matrix);
    }

    public void rotateAround(Quaternionfc rotation, float x, float y, float z) {
        Pose p = poses.peek();
        p.pose.rotateAround(rotation, x, y, z);
        p.normal.rotate(rotation);
    }

    public void setIdentity() {
        Pose p = poses.peek();
        p.pose.identity();
        p.normal.identity();
    }

    /** One transform: the position matrix and the normal matrix. */
    public static final class Pose {
        private final Matrix4f pose;
        private final Matrix3f normal;

        public Pose(Matrix4f pose, Matrix3f normal) {
            this.pose = pose;
            this.normal = normal;
        }

        public Matrix4f pose() {
            return pose;
        }

        public Matrix3f normal() {
            return normal;
        }

        /** Takes over another pose's matrices. */
        public void set(Pose other) {
            pose.set(other.pose);
            normal.set(other.normal);
        }

        public Pose copy() {
            return new Pose(new Matrix4f(pose), new Matrix3f(normal));
        }

        /** Turns a normal by this pose's normal matrix, into the destination, normalized. */
        public org.joml.Vector3f transformNormal(org.joml.Vector3fc normal, org.joml.Vector3f destination) {
            return this.normal.transform(normal, destination).normalize();
        }

        public org.joml.Vector3f transformNormal(float x, float y, float z, org.joml.Vector3f destination) {
            return this.normal.transform(x, y, z, destination).normalize();
        }

        public void setIdentity() {
            pose.identity();
            normal.identity();
        }

        /** Multiplies the position matrix by the given one, and the normal matrix by its upper 3x3 part. */
        public void mulPose(Matrix4f matrix) {
            pose.mul(matrix);
            normal.mul(new Matrix3f(matrix));
        }
    }

    /** Turns by some degrees about one of the axes. */
    public void rotateDegrees(com.mojang.math.Axis axis, float degrees) {
        mulPose(axis.rotationDegrees(degrees));
    }
}
