/*
 * Builds a textured ring band around the Y axis. renderRing gets a scoped runes render type and
 * submits a callback that walks npts+1 angles. At each angle it pairs an inner point on radius r1
 * at height cy with an outer point offset by r2 along angle a2: outward by its cosine and down by
 * its sine. Every vertex goes through addVertex, so the whole ring shares one colour, one packed
 * light value and one up-facing normal.
 */
package com.selvitec.arcana.render;

import com.selvitec.arcana.util.EffectUtil;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;

public class NewRenderUtils {
    /**
     * Light is packed with lx in the low 16 bits and ly shifted into the high bits, so lx must fit
     * in 16 bits for the two not to overlap.
     */
    public static void addVertex(PoseStack.Pose pose, VertexConsumer builder,
                                 float r, float g, float b, float a,
                                 float x, float y, float z,
                                 float u, float v,
                                 int lx, int ly) {

        builder.addVertex(pose, x, y, z)
                .setColor(r, g, b, a)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(lx | (ly << 16))
                .setNormal(pose, 0.0F, 1.0F, 0.0F);
    }

    public static void renderRing(
            String scope,
            PoseStack matrix,
            SubmitNodeCollector submitter,
            double cy,
            float a2,
            float r1,
            float r2,
            int npts,
            int lx,
            int ly,
            float r,
            float g,
            float b,
            float a
    ) {
        RenderType type =
                ArcaneCircleRenderType.createScopedRunesRenderType(scope, RenderUtils.runes, 0);

        submitter.submitCustomGeometry(matrix, type, (pose, buffer) -> {
            // The last pass, i = npts, reaches angle npts*ao, about 2π, which closes the ring back
            // onto its starting point.
            double ao = 6.2831852 / npts;
            double y2o = r2 * Math.sin(EffectUtil.toRad(a2));
            double x2o = r1 + r2 * Math.cos(EffectUtil.toRad(a2));

            double x1 = 0;
            double y1 = 0;
            double z1 = 0;

            double x2 = 0;
            double y2 = 0;
            double z2 = 0;

            float texx = 0.0f;
            float squeeze = 3.0f;

            boolean firstWritten = false;

            for (int i = 0; i < npts + 1; i++) {
                // u steps by 3/(npts+1), so the texture repeats about three times around the ring.
                // With npts = 11 the step is 0.25, and u goes 0.25, 0.5, 0.75, then reaches 1.0
                // and wraps. For npts ≤ 2 the step is at least 1, so the wrap runs on every pass,
                // including the first, while x1..z2 are still zero.
                texx += squeeze / (npts + 1);

                if (texx >= 1.0f) {
                    texx = squeeze / (npts + 1);

                    // On wrap, the previous pass's inner and outer positions are written again
                    // with u = 0. The next segment then starts a fresh texture repeat at the same
                    // place instead of sliding u back from near 1.
                    addVertex(pose, buffer, r, g, b, a,
                            (float) x1, (float) y1, (float) z1,
                            0.0f, 0.0f,
                            lx, ly);

                    addVertex(pose, buffer, r, g, b, a,
                            (float) x2, (float) y2, (float) z2,
                            0.0f, 1.0f,
                            lx, ly);
                }

                double angle = i * ao;

                x1 = -r1 * Math.sin(angle);
                y1 = cy;
                z1 = r1 * Math.cos(angle);

                x2 = -x2o * Math.sin(angle);
                y2 = cy - y2o;
                z2 = x2o * Math.cos(angle);

                // The first inner vertex is written twice, and the last outer vertex is repeated
                // after the loop, so the alternating inner/outer sequence begins and ends with a
                // duplicate.
                if (!firstWritten) {
                    addVertex(pose, buffer, r, g, b, a,
                            (float) x1, (float) y1, (float) z1,
                            texx, 0.0f,
                            lx, ly);

                    addVertex(pose, buffer, r, g, b, a,
                            (float) x1, (float) y1, (float) z1,
                            texx, 0.0f,
                            lx, ly);

                    addVertex(pose, buffer, r, g, b, a,
                            (float) x2, (float) y2, (float) z2,
                            texx, 1.0f,
                            lx, ly);

                    firstWritten = true;
                } else {
                    addVertex(pose, buffer, r, g, b, a,
                            (float) x1, (float) y1, (float) z1,
                            texx, 0.0f,
                            lx, ly);

                    addVertex(pose, buffer, r, g, b, a,
                            (float) x2, (float) y2, (float) z2,
                            texx, 1.0f,
                            lx, ly);
                }
            }

            if (firstWritten) {
                addVertex(pose, buffer, r, g, b, a,
                        (float) x2, (float) y2, (float) z2,
                        texx, 1.0f,
                        lx, ly);
            }
        });
    }
}
