// Stand-in for Blaze3D's VertexConsumer: where vertices are written; the transform forms apply the pose first.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public interface VertexConsumer {
    VertexConsumer addVertex(float x, float y, float z);

    default VertexConsumer setColor(int r, int g, int b, int a) {
        return this;
    }

    default VertexConsumer setColor(int argb) {
        return setColor(argb >> 16 & 255, argb >> 8 & 255, argb & 255, argb >>> 24);
    }

    default VertexConsumer setColor(float r, float g, float b, float a) {
        return setColor((int) (r * 255), (int) (g * 255), (int) (b * 255), (int) (a * 255));
    }

    default VertexConsumer setUv(float u, float v) {
        return this;
    }

    default VertexConsumer setUv1(int u, int v) {
        return this;
    }

    default VertexConsumer setUv2(int u, int v) {
        return this;
    }

    default VertexConsumer setOverlay(int overlay) {
        return setUv1(overlay & 0xFFFF, overlay >> 16 & 0xFFFF);
    }

    default VertexConsumer setLight(int light) {
        return setUv2(light & 0xFFFF, light >> 16 & 0xFFFF);
    }

    default VertexConsumer setNormal(float x, float y, float z) {
        return this;
    }

    default VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) {
        // The normal is not normalized here, unlike Blaze3D, which goes through transformNormal;
        // after scale(2, 1, 1), (1, 0, 0) comes out as (0.5, 0, 0) rather than (1, 0, 0).
        Vector3f n = pose.normal().transform(new Vector3f(x, y, z));
        return setNormal(n.x, n.y, n.z);
    }

    default VertexConsumer setLineWidth(float width) {
        return this;
    }

    default VertexConsumer setUv3(float u, float v) {
        return this;
    }

    default VertexConsumer setNormal(PoseStack.Pose pose, org.joml.Vector3fc normal) {
        return setNormal(pose, normal.x(), normal.y(), normal.z());
    }

    /** Writes a baked quad's four corners through the pose, with the instance's colour, light and overlay. */
    default void putBakedQuad(PoseStack.Pose pose, net.minecraft.client.resources.model.geometry.BakedQuad quad, QuadInstance instance) {
        int color = instance.color();
        for (int corner = 0; corner < 4; corner++) {
            org.joml.Vector3fc p = quad.position(corner);
            long uv = quad.packedUV(corner);
            // No normal is written for any corner here, whereas Blaze3D also sets one from the
            // quad's face through the pose.
            addVertex(pose, p.x(), p.y(), p.z())
                    .setColor(color)
                    .setUv(net.minecraft.client.model.geom.builders.UVPair.unpackU(uv), net.minecraft.client.model.geom.builders.UVPair.unpackV(uv))
                    .setOverlay(instance.overlayCoords())
                    .setLight(instance.lightCoords());
        }
    }

    default VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) {
        return addVertex(pose.pose(), x, y, z);
    }

    default VertexConsumer addVertex(PoseStack.Pose pose, org.joml.Vector3fc position) {
        return addVertex(pose.pose(), position.x(), position.y(), position.z());
    }

    default VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) {
        Vector3f v = pose.transformPosition(x, y, z, new Vector3f());
        return addVertex(v.x, v.y, v.z);
    }

    /** A gui vertex: the point through a 2D pose, at depth zero. */
    default VertexConsumer addVertexWith2DPose(org.joml.Matrix3x2fc pose, float x, float y) {
        org.joml.Vector2f p = pose.transformPosition(x, y, new org.joml.Vector2f());
        return addVertex(p.x, p.y, 0.0F);
    }
}
