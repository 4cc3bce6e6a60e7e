package com.selvitec.client.creature.masked;

import com.selvitec.SelvitecMaxMod;
import com.selvitec.creature.masked.MaskedPersonEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Arrays;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.Vec3;

/**
 * Bipedal footprints: each step lays down a small, fading print beneath the
 * feet, offset to the left or right of the footfall. A fixed ring of quads,
 * submitted in one custom-geometry draw.
 */
public final class MaskedFootprints {

    private static final Identifier TEX = SelvitecMaxMod.id("textures/particle/masked_footprint.png");
    private static final RenderType SHEET = RenderTypes.entityTranslucent(TEX);

    /**
     * The prints form a ring of 64 slots, and the 65th step overwrites the oldest print.
     */
    static final int CAPACITY = 64;
    /** Ticks a print takes to fade out. */
    static final long LIFETIME = 200L;
    private static final float HALF = 0.5f;
    /** Half the stance width — how far each print sits left/right of the centre line. */
    private static final double SIDE = 0.3;
    /** Full packed light for the prints. */
    private static final int FULL_LIGHT = 0xF000F0;

    private static final double[] X = new double[CAPACITY];
    private static final double[] Y = new double[CAPACITY];
    private static final double[] Z = new double[CAPACITY];
    private static final float[] YAW = new float[CAPACITY];
    private static final long[] AT = new long[CAPACITY];
    /**
     * Marks a slot that has never been written. A zero default would be a real game time and would
     * show phantom prints from time 0 to 200.
     */
    private static final long NONE = Long.MIN_VALUE;
    /**
     * next is the slot the next step writes. These arrays, next and right are static, so every
     * Masked entity shares one ring and one left/right toggle.
     */
    private static int next = 0;
    /** Alternates the stance side so prints stagger L/R like a real walk. */
    private static boolean right = false;

    static {
        Arrays.fill(AT, NONE);
    }

    private MaskedFootprints() {}

    /** Forces this class to load. */
    public static void init() {
    }

    /**
     * Lays down the next print, offset to the stance side relative to the body.
     * @param gameTime level game time the print was made at
     */
    public static void step(MaskedPersonEntity e, long gameTime) {
        double yaw = Math.toRadians(e.yBodyRot + 180);
        double side = right ? SIDE : -SIDE;
        right = !right;
        // Since s = π/2 − yaw, sin(s) = cos(yaw) and cos(s) = sin(yaw). The offset is therefore
        // side × (cos yaw, sin yaw) in x and z.
        double s = -yaw + Math.PI / 2;
        X[next] = e.getX() + side * Math.sin(s);
        // Raised 0.01 so the print does not z-fight with the ground it lies on.
        Y[next] = e.getY() + 0.01;
        Z[next] = e.getZ() + side * Math.cos(s);
        YAW[next] = (float) yaw;
        AT[next] = gameTime;
        next = (next + 1) % CAPACITY;
    }

    /** Submits the print sheet for this frame. */
    public static void submit(LevelRenderContext ctx) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        Vec3 cam = mc.gameRenderer.mainCamera().position();
        // render receives only a pose and a buffer, so the time and camera are parked on the
        // single shared DRAW before submitting.
        DRAW.now = mc.level.getGameTime();
        DRAW.camX = cam.x;
        DRAW.camY = cam.y;
        DRAW.camZ = cam.z;
        ctx.submitNodeCollector().submitCustomGeometry(ctx.poseStack(), SHEET, DRAW);
    }

    private static final Draw DRAW = new Draw();

    private static final class Draw implements SubmitNodeCollector.CustomGeometryRenderer {
        long now;
        double camX, camY, camZ;

        @Override
        public void render(PoseStack.Pose pose, VertexConsumer buf) {
            for (int i = 0; i < CAPACITY; i++) {
                // Skips unused slots, prints stamped after now, and prints aged 200 ticks or more.
                if (AT[i] == NONE || now < AT[i] || now - AT[i] >= LIFETIME) continue;
                // Fades linearly from 255 to 0. At age 50 the alpha is 255 × 0.75 = 191.
                int alpha = (int) (255 * (1f - (float) (now - AT[i]) / LIFETIME));
                int argb = (alpha << 24) | 0xFF_FF_FF;
                float c = (float) Math.cos(YAW[i]);
                float sn = (float) Math.sin(YAW[i]);
                // Positions are made camera-relative before the cast to float, so precision holds
                // far from the origin.
                float x = (float) (X[i] - camX), y = (float) (Y[i] - camY), z = (float) (Z[i] - camZ);
                // A 1×1-block quad (HALF 0.5), with the corners wound in order and UVs spanning
                // the full texture.
                corner(buf, pose, x, y, z, -HALF, -HALF, c, sn, 0, 0, argb);
                corner(buf, pose, x, y, z, -HALF, +HALF, c, sn, 0, 1, argb);
                corner(buf, pose, x, y, z, +HALF, +HALF, c, sn, 1, 1, argb);
                corner(buf, pose, x, y, z, +HALF, -HALF, c, sn, 1, 0, argb);
            }
        }
    }

    private static void corner(VertexConsumer buf, PoseStack.Pose pose, float x, float y, float z,
                               float dx, float dz, float c, float sn, float u, float v, int argb) {
        // Rotates the corner offset (dx, dz) by the print's yaw in the ground plane.
        float rx = dx * c - dz * sn;
        float rz = dx * sn + dz * c;
        buf.addVertex(pose, x + rx, y, z + rz)
                .setColor(argb)
                .setUv(u, v)
                .setLight(FULL_LIGHT)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setNormal(pose, 0, 1, 0);
    }
}
