package com.selvitec.client.door;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.texture.OverlayTexture;

/**
 * Textured boxes for the doors drawn without a model: the two large faces show the (u0, v0)-(u1, v1) rectangle
 * of the texture, with its top (v0) at the box's top; the four thin faces take a strip {@code uvSize} wide from the
 * matching edge of that rectangle.
 */
public final class DoorBoxes {
    private DoorBoxes() {
    }

    /** A door leaf: the back face is mirrored, so the picture reads the right way round from either side. */
    public static void leaf(VertexConsumer vc, PoseStack.Pose pose, float x0, float y0, float z0, float x1, float y1, float z1,
                     float u0, float v0, float u1, float v1, float uvSize, int light) {
        faces(vc, pose, x0, y0, z0, x1, y1, z1, u0, v0, u1, v1, uvSize, light, 0xFFFFFFFF, true);
    }

    /** A solid box: the texture goes straight through, so the back shows the front's picture as seen from behind. */
    public static void box(VertexConsumer vc, PoseStack.Pose pose, float x0, float y0, float z0, float x1, float y1, float z1,
                    float u0, float v0, float u1, float v1, float uvSize, int light) {
        box(vc, pose, x0, y0, z0, x1, y1, z1, u0, v0, u1, v1, uvSize, light, 0xFFFFFFFF);
    }

    /** {@link #box} multiplied by an ARGB tint, as block colours are. */
    public static void box(VertexConsumer vc, PoseStack.Pose pose, float x0, float y0, float z0, float x1, float y1, float z1,
                    float u0, float v0, float u1, float v1, float uvSize, int light, int tint) {
        faces(vc, pose, x0, y0, z0, x1, y1, z1, u0, v0, u1, v1, uvSize, light, tint, false);
    }

    private static void faces(VertexConsumer vc, PoseStack.Pose pose, float x0, float y0, float z0, float x1, float y1,
                              float z1, float u0, float v0, float u1, float v1, float uvSize, int light, int colour,
                              boolean mirrorBack) {
        // Front (+z), counter-clockwise seen from outside.
        quad(vc, pose, colour, light, 0, 0, 1,
                x0, y0, z1, u0, v1, x1, y0, z1, u1, v1, x1, y1, z1, u1, v0, x0, y1, z1, u0, v0);
        // Back (-z): the mirrored leaf keeps u0 on the left as seen from behind.
        final float bl = mirrorBack ? u0 : u1, br = mirrorBack ? u1 : u0;
        quad(vc, pose, colour, light, 0, 0, -1,
                x1, y0, z0, bl, v1, x0, y0, z0, br, v1, x0, y1, z0, br, v0, x1, y1, z0, bl, v0);
        // Left and right edges: strips from the rectangle's left and right ends.
        quad(vc, pose, colour, light, -1, 0, 0,
                x0, y0, z0, u0, v1, x0, y0, z1, u0 + uvSize, v1, x0, y1, z1, u0 + uvSize, v0, x0, y1, z0, u0, v0);
        quad(vc, pose, colour, light, 1, 0, 0,
                x1, y0, z1, u1 - uvSize, v1, x1, y0, z0, u1, v1, x1, y1, z0, u1, v0, x1, y1, z1, u1 - uvSize, v0);
        // Top and bottom: strips from the rectangle's top and bottom.
        quad(vc, pose, colour, light, 0, 1, 0,
                x0, y1, z1, u0, v0 + uvSize, x1, y1, z1, u1, v0 + uvSize, x1, y1, z0, u1, v0, x0, y1, z0, u0, v0);
        quad(vc, pose, colour, light, 0, -1, 0,
                x0, y0, z0, u0, v1 - uvSize, x1, y0, z0, u1, v1 - uvSize, x1, y0, z1, u1, v1, x0, y0, z1, u0, v1);
    }

    private static void quad(VertexConsumer vc, PoseStack.Pose pose, int colour, int light, float nx, float ny, float nz,
                             float ax, float ay, float az, float au, float av, float bx, float by, float bz, float bu, float bv,
                             float cx, float cy, float cz, float cu, float cv, float dx, float dy, float dz, float du, float dv) {
        vertex(vc, pose, colour, light, nx, ny, nz, ax, ay, az, au, av);
        vertex(vc, pose, colour, light, nx, ny, nz, bx, by, bz, bu, bv);
        vertex(vc, pose, colour, light, nx, ny, nz, cx, cy, cz, cu, cv);
        vertex(vc, pose, colour, light, nx, ny, nz, dx, dy, dz, du, dv);
    }

    private static void vertex(VertexConsumer vc, PoseStack.Pose pose, int colour, int light, float nx, float ny, float nz,
                               float x, float y, float z, float u, float v) {
        vc.addVertex(pose, x, y, z)
                .setColor(colour)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(pose, nx, ny, nz);
    }
}
