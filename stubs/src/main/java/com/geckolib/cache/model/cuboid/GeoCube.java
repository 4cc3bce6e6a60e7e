// Stand-in for GeckoLib's GeoCube: one box of a baked model (in model pixels), drawn as six quads.
package com.geckolib.cache.model.cuboid;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

public record GeoCube(float originX, float originY, float originZ, float sizeX, float sizeY, float sizeZ,
                      float pivotX, float pivotY, float pivotZ, float rotX, float rotY, float rotZ, float inflate) {
    private static final int[][] FACES = {
            {0, 1, 3, 2}, {4, 6, 7, 5}, {0, 4, 5, 1}, {2, 3, 7, 6}, {0, 2, 6, 4}, {1, 5, 7, 3}};

    /** Emits the cube's six faces (24 vertices) through the pose. */
    public void render(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
        poseStack.pushPose();
        if (rotX != 0 || rotY != 0 || rotZ != 0) {
            poseStack.translate(pivotX / 16f, pivotY / 16f, pivotZ / 16f);
            poseStack.mulPose(new org.joml.Quaternionf().rotationZYX(rotZ, rotY, rotX));
            poseStack.translate(-pivotX / 16f, -pivotY / 16f, -pivotZ / 16f);
        }
        PoseStack.Pose pose = poseStack.last();
        float x0 = (originX - inflate) / 16f, y0 = (originY - inflate) / 16f, z0 = (originZ - inflate) / 16f;
        float x1 = (originX + sizeX + inflate) / 16f, y1 = (originY + sizeY + inflate) / 16f, z1 = (originZ + sizeZ + inflate) / 16f;
        float[][] corners = new float[8][];
        for (int i = 0; i < 8; i++) {
            corners[i] = new float[]{(i & 4) == 0 ? x0 : x1, (i & 2) == 0 ? y0 : y1, (i & 1) == 0 ? z0 : z1};
        }
        for (int[] face : FACES) {
            for (int c : face) {
                float[] p = corners[c];
                // Every vertex gets UV 0,0 and the normal 0,1,0 in this stub, so the texture is
                // not mapped across faces and lighting ignores face direction, unlike GeckoLib,
                // whose cube quads carry their own UVs and per-face normals.
                buffer.addVertex(pose, p[0], p[1], p[2]).setColor(color).setUv(0, 0).setOverlay(packedOverlay)
                        .setLight(packedLight).setNormal(pose, 0, 1, 0);
            }
        }
        poseStack.popPose();
    }
}
