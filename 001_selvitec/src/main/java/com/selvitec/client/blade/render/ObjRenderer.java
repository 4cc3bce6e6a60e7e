package com.selvitec.client.blade.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.selvitec.blade.obj.ObjFace;
import com.selvitec.blade.obj.ObjGroup;

import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;

/**
 * Writes an OBJ group's triangles into a vertex consumer: tinted, lit, with its texture
 * coordinates scaled and offset (for a sprite in an atlas, or a flipped V).
 */
public final class ObjRenderer {
    private ObjRenderer() {}

    /** Alpha value that keeps the tint colour's own alpha. */
    public static final float ALPHA_NONE = -1F;

    /**
     * How a group is painted.
     *
     * @param alpha overrides the tint's alpha (0..1), or {@link #ALPHA_NONE}
     */
    public record Options(int color, int light, float uScale, float vScale, float uOffset, float vOffset, float alpha) {
        /** Plain texture coordinates, the tint's own alpha. */
        public static Options of(int color, int light) {
            return new Options(color, light, 1F, 1F, 0F, 0F, ALPHA_NONE);
        }

        int argb() {
            if (alpha == ALPHA_NONE) return color;
            int a = Math.round(Math.max(0F, Math.min(1F, alpha)) * 255F);
            return (a << 24) | (color & 0xFFFFFF);
        }
    }

    public static void draw(VertexConsumer vc, PoseStack.Pose pose, ObjGroup group, RenderType type, Options options) {
        draw(vc, pose, group, type, options, 0F);
    }

    /**
     * @param inset how far each vertex is pushed in against its normal, so a surface laid over
     *              another does not fight it for depth
     */
    public static void draw(VertexConsumer vc, PoseStack.Pose pose, ObjGroup group, RenderType type, Options options, float inset) {
        int color = options.argb();
        for (ObjFace face : group.faces()) {
            // Entity render types take quads, so each triangle repeats its last corner.
            for (int c = 0; c < 4; c++) {
                int i = Math.min(c, 2);
                float[] p = face.position()[i];
                float[] n = face.normal()[i];
                float u = 0F, v = 0F;
                if (face.uv() != null) {
                    u = face.uv()[i][0];
                    v = face.uv()[i][1];
                }
                vc.addVertex(pose, p[0] - n[0] * inset, p[1] - n[1] * inset, p[2] - n[2] * inset)
                        .setColor(color)
                        .setUv(u * options.uScale() + options.uOffset(), v * options.vScale() + options.vOffset())
                        .setOverlay(OverlayTexture.NO_OVERLAY)
                        .setLight(options.light())
                        .setNormal(pose, n[0], n[1], n[2]);
            }
        }
    }
}
