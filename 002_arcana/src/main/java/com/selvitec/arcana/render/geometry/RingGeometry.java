/*
 * Builds a ring band around the y axis, joining an inner circle of the given radius at starting_y
 * to an outer edge tilted down by flatness degrees over the length height. vertices walks
 * num_segments + 1 angles and writes an inner (v = 0) and an outer (v = 1) vertex at each one. It
 * wraps u so the texture repeats about three times around the ring. getType supplies its own rune
 * render type.
 */
package com.selvitec.arcana.render.geometry;

import com.selvitec.arcana.render.ArcaneCircleRenderType;
import com.selvitec.arcana.render.NewRenderUtils;
import com.selvitec.arcana.render.RenderUtils;
import com.selvitec.arcana.util.EffectUtil;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.rendertype.RenderType;

public class RingGeometry extends ArcanaGeometry {
    public double starting_y = 0;
    public float flatness = 90; // 0 = totally flat, any value > 0 will make the ends curve down
    public float radius;
    public float height;
    public int num_segments = 48;


    public RingGeometry(float radius, float height) {
        this.radius = radius;
        this.height = height;
    }

    public double getStartingY() {
        return starting_y;
    }

    public RingGeometry setStartingY(double starting_y) {
        this.starting_y = starting_y;
        return this;
    }

    public float getFlatness() {
        return flatness;
    }

    public RingGeometry setFlatness(float flatness) {
        this.flatness = flatness;
        return this;
    }

    public float getRadius() {
        return radius;
    }

    public RingGeometry setRadius(float radius) {
        this.radius = radius;
        return this;
    }

    public float getHeight() {
        return height;
    }

    public RingGeometry setHeight(float height) {
        this.height = height;
        return this;
    }

    public int getNumSegments() {
        return num_segments;
    }

    public RingGeometry setNumSegments(int num_segments) {
        this.num_segments = num_segments;
        return this;
    }

    @Override
    public RenderType getType() {
        // Ignores the inherited type field, so setType has no effect on what this ring draws.
        return ArcaneCircleRenderType.createScopedRunesRenderType("ring_geometry_default", RenderUtils.runes, 0);
    }

    @Override
    public void vertices(PoseStack.Pose pose, VertexConsumer buffer) {
        double theta = 6.2831852 / num_segments; //angle between each segment

        // Example: flatness 90 gives q = height and p = radius, a vertical band hanging below the
        // inner circle. Flatness 0 gives q = 0 and p = radius + height, a flat annulus.
        double q = height * Math.sin(EffectUtil.toRad(flatness));
        double p = radius + height * Math.cos(EffectUtil.toRad(flatness));

        double x = 0;
        double y = 0;
        double z = 0;

        double xb = 0;
        double yb = 0;
        double zb = 0;

        float squeeze = 3;
        float texx = 0;
        for (int i = 0; i < num_segments + 1; ++i) //+1 is done to make it so that when i=0 and i=num_segs, the band legally closes itself
        {
            // With 48 segments each step adds 3/49, about 0.061, so texx reaches 1 at i = 16 and
            // the texture repeats about three times around.
            texx += (squeeze / (num_segments + 1)); //squeeze / num_segments ensures smooth transition, + 1 is there to ensure the texture finishes before the closing band
            // On a wrap, the previous step's edge is written again with u = 0 so the restarted
            // texture begins there. x through zb still hold that step's values at this point.
            if (texx >= 1) {
                texx = squeeze / (num_segments + 1);
                NewRenderUtils.addVertex(pose, buffer, r, g, b, a, (float) x, (float) y, (float) z, 0, 0, lx, ly);
                NewRenderUtils.addVertex(pose, buffer, r, g, b, a, (float) xb, (float) yb, (float) zb, 0, 1, lx, ly);
            }
            double tt = i * theta;
            x = -radius * Math.sin(tt);
            y = starting_y;
            z = radius * Math.cos(tt);

            xb = -p * Math.sin(tt);
            yb = starting_y - q;
            zb = p * Math.cos(tt);
            // Counting this block and the normal pair below, the first edge's inner and outer
            // vertices are each written three times before the ring proper starts.
            if (i == 0) {
                NewRenderUtils.addVertex(pose, buffer, r, g, b, a, (float) x, (float) y, (float) z, texx, 0, lx, ly);
                NewRenderUtils.addVertex(pose, buffer, r, g, b, a, (float) x, (float) y, (float) z, texx, 0, lx, ly);
                NewRenderUtils.addVertex(pose, buffer, r, g, b, a, (float) xb, (float) yb, (float) zb, texx, 1, lx, ly);
                NewRenderUtils.addVertex(pose, buffer, r, g, b, a, (float) xb, (float) yb, (float) zb, texx, 1, lx, ly);
            }
            NewRenderUtils.addVertex(pose, buffer, r, g, b, a, (float) x, (float) y, (float) z, texx, 0, lx, ly);
            NewRenderUtils.addVertex(pose, buffer, r, g, b, a, (float) xb, (float) yb, (float) zb, texx, 1, lx, ly);
        }
        // x through zb now hold the i = num_segments position, which is back at the start angle.
        // The final edge is repeated here, with the outer vertex written twice.
        NewRenderUtils.addVertex(pose, buffer, r, g, b, a, (float) x, (float) y, (float) z, texx, 0, lx, ly);
        NewRenderUtils.addVertex(pose, buffer, r, g, b, a, (float) xb, (float) yb, (float) zb, texx, 1, lx, ly);
        NewRenderUtils.addVertex(pose, buffer, r, g, b, a, (float) xb, (float) yb, (float) zb, texx, 1, lx, ly);
    }

}
