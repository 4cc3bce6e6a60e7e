package com.selvitec.cinematic.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;

/** A smith's hammer, two boxes of vanilla wood and iron, held in the arm the pose is placed at. */
final class HammerModel {
    private static final Identifier HANDLE = Identifier.withDefaultNamespace("textures/block/stripped_oak_log.png");
    private static final Identifier HEAD = Identifier.withDefaultNamespace("textures/block/iron_block.png");

    private HammerModel() {}

    /**
     * Draws the hammer in the hand, grown by {@code shown} (0 hidden, 1 full size). The pose is the
     * arm's, after translating to the hand: the grip sits at the palm, the head points forward.
     */
    static void renderInArm(PoseStack pose, SubmitNodeCollector collector, double shown, int light) {
        float s = (float) Math.max(0, Math.min(1, shown));
        pose.pushPose();
        // From the arm's pivot down to the palm, then the handle along the arm's forward axis.
        pose.translate(-1 / 16f, 10 / 16f, -2 / 16f);
        pose.rotate(Axis.XP.rotationDegrees(-90));
        pose.scale(s, s, s);
        collector.submitCustomGeometry(pose, RenderTypes.entitySolid(HANDLE),
                (at, out) -> box(at, out, -0.03f, -0.05f, -0.03f, 0.03f, 0.45f, 0.03f, light));
        collector.submitCustomGeometry(pose, RenderTypes.entitySolid(HEAD),
                (at, out) -> box(at, out, -0.07f, 0.38f, -0.12f, 0.07f, 0.5f, 0.12f, light));
        pose.popPose();
    }

    /** An axis-aligned box, each face with the full texture. */
    private static void box(PoseStack.Pose at, VertexConsumer out, float x0, float y0, float z0, float x1, float y1,
                            float z1, int light) {
        float[][][] faces = {
                {{x0, y0, z0}, {x1, y0, z0}, {x1, y0, z1}, {x0, y0, z1}, {0, -1, 0}},
                {{x0, y1, z1}, {x1, y1, z1}, {x1, y1, z0}, {x0, y1, z0}, {0, 1, 0}},
                {{x0, y0, z0}, {x0, y1, z0}, {x1, y1, z0}, {x1, y0, z0}, {0, 0, -1}},
                {{x1, y0, z1}, {x1, y1, z1}, {x0, y1, z1}, {x0, y0, z1}, {0, 0, 1}},
                {{x0, y0, z1}, {x0, y1, z1}, {x0, y1, z0}, {x0, y0, z0}, {-1, 0, 0}},
                {{x1, y0, z0}, {x1, y1, z0}, {x1, y1, z1}, {x1, y0, z1}, {1, 0, 0}},
        };
        float[][] uv = {{0, 1}, {0, 0}, {1, 0}, {1, 1}};
        for (float[][] face : faces) {
            for (int i = 0; i < 4; i++) {
                out.addVertex(at, face[i][0], face[i][1], face[i][2]).setColor(255, 255, 255, 255)
                        .setUv(uv[i][0], uv[i][1]).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light)
                        .setNormal(at, face[4][0], face[4][1], face[4][2]);
            }
        }
    }
}
