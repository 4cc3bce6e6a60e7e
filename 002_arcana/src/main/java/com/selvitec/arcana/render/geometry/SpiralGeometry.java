package com.selvitec.arcana.render.geometry;

import com.selvitec.arcana.render.NewRenderUtils;
import com.selvitec.arcana.util.EffectUtil;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

/**
 * A ring that winds turns times while narrowing from radius to inner_radius and rising lengthen
 * per segment. The curve fields then bend it in the x/y plane.
 */
public class SpiralGeometry extends ArcanaGeometry {
    private double starting_y = 0;
    private float flatness; // 0 = totally flat, any value > 0 will make the ends curve down
    private float radius;
    private float height;
    private int num_segments = 48;

    // extras
    private float turns = 1;
    private float lengthen = 0.80f;
    private float inner_radius = 0.3f;

    private float texs = 0; //texture start
    private float curve_start = 0; //in degrees, place in the rotation circle where the linear depth starts applying
    private float curve_end = 0; //in degrees, place in the rotation circle where the linear depth ends applying
    private int start_degrees = 0; //in degrees, where the drawing starts
    private boolean duplicate_caps = true; //whether the first and last vertices are duplicated

    public SpiralGeometry(float flatness, float radius, float height) {
        this.flatness = flatness;
        this.radius = radius;
        this.height = height;
    }

    public double getStartingY() {
        return starting_y;
    }

    public SpiralGeometry setStartingY(double starting_y) {
        this.starting_y = starting_y;
        return this;
    }

    public float getFlatness() {
        return flatness;
    }

    public SpiralGeometry setFlatness(float flatness) {
        this.flatness = flatness;
        return this;
    }

    public float getRadius() {
        return radius;
    }

    public SpiralGeometry setRadius(float radius) {
        this.radius = radius;
        return this;
    }

    public float getHeight() {
        return height;
    }

    public SpiralGeometry setHeight(float height) {
        this.height = height;
        return this;
    }

    public int getNumSegments() {
        return num_segments;
    }

    public SpiralGeometry setNumSegments(int num_segments) {
        this.num_segments = num_segments;
        return this;
    }

    public float getTurns() {
        return turns;
    }

    public SpiralGeometry setTurns(float turns) {
        this.turns = turns;
        return this;
    }

    public float getLengthen() {
        return lengthen;
    }

    public SpiralGeometry setLengthen(float lengthen) {
        this.lengthen = lengthen;
        return this;
    }

    public float getInnerRadius() {
        return inner_radius;
    }

    public SpiralGeometry setInnerRadius(float inner_radius) {
        this.inner_radius = inner_radius;
        return this;
    }

    public float getTexs() {
        return texs;
    }

    public SpiralGeometry setTexs(float texs) {
        this.texs = texs;
        return this;
    }

    public float getCurveStart() {
        return curve_start;
    }

    public SpiralGeometry setCurveStart(float curve_start) {
        this.curve_start = curve_start;
        return this;
    }

    public float getCurveEnd() {
        return curve_end;
    }

    public SpiralGeometry setCurveEnd(float curve_end) {
        this.curve_end = curve_end;
        return this;
    }

    public int getStartDegrees() {
        return start_degrees;
    }

    public SpiralGeometry setStartDegrees(int start_degrees) {
        this.start_degrees = start_degrees;
        return this;
    }

    public boolean isDuplicateCaps() {
        return duplicate_caps;
    }

    public SpiralGeometry setDuplicateCaps(boolean duplicate_caps) {
        this.duplicate_caps = duplicate_caps;
        return this;
    }

    @Override
    public void vertices(PoseStack.Pose pose, VertexConsumer buffer) {
        double theta = 2 * turns * Math.PI / num_segments; //angle between each segment
        // Degrees per segment. Only the difference curve_end - curve_start is used: 0 to 90 over
        // 48 segments gives 1.875° per step.
        double curveTheta = (curve_end - curve_start) / num_segments;

        float texx = texs;
        float squeeze = 3;
        float segPerTex = 1f / 64f; //changing this value changes the speed at which the texture is drawn

        float lastInX = 0, lastInY = 0, lastInZ = 0, lastOutX = 0, lastOutY = 0, lastOutZ = 0, lastTexX = texs;
        // duplicate_caps defaults to true. So the wrapping texture path below only runs when caps
        // are off and every other extra is at its default.
        boolean curved = curve_start != 0 || curve_end != 0 || start_degrees != 0 || duplicate_caps || turns != 1;
        for (int i = 0; i < num_segments + 1; ++i) //+1 is done to make it so that when i=0 and i=num_segs, the band legally closes itself
        {
            // The float cast keeps the fraction that integer division would drop. Both values
            // shrink linearly toward the tip. Radius 1, inner_radius 0.3 and 48 segments give r2 =
            // 0.65 at i = 24. h2 reaches 0 at the last segment, where outer and inner meet.
            double r2 = inner_radius + (radius - inner_radius) * ((float) (num_segments - i) / num_segments);
            double h2 = height * ((float) (num_segments - i) / num_segments);

            double p = r2 + h2 * Math.cos(EffectUtil.toRad(flatness));
            double q = h2 * Math.sin(EffectUtil.toRad(flatness));

            // Rises lengthen per segment: the default 0.8 over 48 segments puts the tip 38.4 above
            // starting_y.
            double ygrow = starting_y + (i * lengthen);

            if (curved) {
                // Here u grows without wrapping, as texs + i/64, so 48 segments end at texs +
                // 0.75.
                texx = texs + i * segPerTex;
            } else {
                texx += (squeeze / (num_segments + 1)); //squeeze / num_segments ensures smooth transition, + 1 is there to ensure the texture finishes before the closing band
                if (texx >= 1) {
                    texx = squeeze / (num_segments + 1);
                    // lastIn/lastOut hold the previous edge after the curve rotation was applied.
                    NewRenderUtils.addVertex(pose, buffer, r, g, b, a, lastInX, lastInY, lastInZ, 0, 0, lx, ly);
                    NewRenderUtils.addVertex(pose, buffer, r, g, b, a, lastOutX, lastOutY, lastOutZ, 0, 1, lx, ly);
                }
            }


            //defines the actual spiral shape to be laid out
            double tt = (EffectUtil.toRad(start_degrees) + i * theta);
            double x = -r2 * Math.sin(tt);
            double y = ygrow;
            double z = r2 * Math.cos(tt);

            double xb = -p * Math.sin(tt);
            double yb = ygrow - q;
            double zb = p * Math.cos(tt);

            // The rotation is about the local origin, so it moves ygrow too. With 1.875° per step,
            // the last of 48 segments turns by −91.875°.
            double curveAngle = Math.toRadians(-(i + 1.0f) * curveTheta);
            double cosT = Math.cos(curveAngle), sinT = Math.sin(curveAngle);

            //rotates each segment in the x/y plane by the curve angle, bending the spiral away from the y axis
            //the 1.0f term makes the first segment rotate as well, since i is 0 there
            float innerX = (float) (x * cosT - y * sinT);
            float innerY = (float) (x * sinT + y * cosT);

            float outerX = (float) (xb * cosT - yb * sinT);
            float outerY = (float) (xb * sinT + yb * cosT);

            float innerZ = (float) z;
            float outerZ = (float) zb;

            // Doubled first edge, as in the ring. It is skipped entirely when duplicate_caps is
            // false.
            if (duplicate_caps && i == 0) {
                NewRenderUtils.addVertex(pose, buffer, r, g, b, a, innerX, innerY, innerZ, texx, 0, lx, ly);
                NewRenderUtils.addVertex(pose, buffer, r, g, b, a, innerX, innerY, innerZ, texx, 0, lx, ly);
                NewRenderUtils.addVertex(pose, buffer, r, g, b, a, outerX, outerY, outerZ, texx, 1, lx, ly);
                NewRenderUtils.addVertex(pose, buffer, r, g, b, a, outerX, outerY, outerZ, texx, 1, lx, ly);
            }
            NewRenderUtils.addVertex(pose, buffer, r, g, b, a, innerX, innerY, innerZ, texx, 0, lx, ly);
            NewRenderUtils.addVertex(pose, buffer, r, g, b, a, outerX, outerY, outerZ, texx, 1, lx, ly);

            lastInX = innerX;
            lastInY = innerY;
            lastInZ = innerZ;
            lastOutX = outerX;
            lastOutY = outerY;
            lastOutZ = outerZ;
            // Kept for the closing cap, which reuses the last segment's u.
            lastTexX = texx;
        }

        if (duplicate_caps) {
            NewRenderUtils.addVertex(pose, buffer, r, g, b, a, lastInX, lastInY, lastInZ, lastTexX, 0, lx, ly);
            NewRenderUtils.addVertex(pose, buffer, r, g, b, a, lastOutX, lastOutY, lastOutZ, lastTexX, 1, lx, ly);
        }
    }
}
