package com.selvitec.arcana.render.geometry;

import com.selvitec.arcana.render.ArcaneCircleRenderType;
import com.selvitec.arcana.render.NewRenderUtils;
import com.selvitec.arcana.render.RenderUtils;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.rendertype.RenderType;

/**
 * A sphere around the origin, drawn as latitude bands in one triangle strip. The staff renderers
 * use two of them, a solid core and a faint shell around it.
 */
public class SphereGeometry extends ArcanaGeometry {
    public float radius;
    public int gradation = 16;

    public SphereGeometry(float radius) {
        this.radius = radius;
    }

    public float getRadius() {
        return radius;
    }

    public SphereGeometry setRadius(float radius) {
        this.radius = radius;
        return this;
    }

    public int getGradation() {
        return gradation;
    }

    /**
     * The number of bands from pole to pole, and of steps around each band. Values below 1 are
     * raised to 1, since the step is π divided by it.
     */
    public SphereGeometry setGradation(int gradation) {
        this.gradation = Math.max(1, gradation);
        return this;
    }

    /**
     * The staff renderers never set a type, so a sphere falls back to the plain white sphere type
     * that RenderUtils.renderSphere draws with.
     */
    @Override
    public RenderType getType() {
        return type != null ? type : ArcaneCircleRenderType.createSphereRenderType(RenderUtils.beam, 0);
    }

    /**
     * Each band runs from its upper edge to its lower edge, π/gradation apart, and closes a full
     * turn. The first vertex of each band is written three times and its last twice, so the
     * zero-area triangles between bands keep them apart within the one strip.
     */
    @Override
    public void vertices(PoseStack.Pose pose, VertexConsumer buffer) {
        float step = (float) Math.PI / gradation;
        for (int band = 0; band < gradation; band++) {
            float alpha = band * step;
            float lastX = 0, lastY = 0, lastZ = 0;
            for (int column = 0; column <= 2 * gradation; column++) {
                float beta = column * step;
                float x = (float) (radius * Math.cos(beta) * Math.sin(alpha));
                float y = (float) (radius * Math.sin(beta) * Math.sin(alpha));
                float z = (float) (radius * Math.cos(alpha));
                if (column == 0) {
                    NewRenderUtils.addVertex(pose, buffer, r, g, b, a, x, y, z, 0, 1, lx, ly);
                    NewRenderUtils.addVertex(pose, buffer, r, g, b, a, x, y, z, 0, 1, lx, ly);
                }
                NewRenderUtils.addVertex(pose, buffer, r, g, b, a, x, y, z, 0, 1, lx, ly);

                lastX = (float) (radius * Math.cos(beta) * Math.sin(alpha + step));
                lastY = (float) (radius * Math.sin(beta) * Math.sin(alpha + step));
                lastZ = (float) (radius * Math.cos(alpha + step));
                NewRenderUtils.addVertex(pose, buffer, r, g, b, a, lastX, lastY, lastZ, 0, 1, lx, ly);
            }
            NewRenderUtils.addVertex(pose, buffer, r, g, b, a, lastX, lastY, lastZ, 0, 1, lx, ly);
        }
    }
}
