package com.selvitec.cinematic.client;

import com.selvitec.cinematic.Cinematic;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Glowing textured shapes: camera-facing billboards, flat discs and upright beams, all drawn
 * additively with {@link Fx#glow}, and the burst of light an enchantment gives.
 */
public final class EnchantFx {
    /** A soft round glow. */
    public static final Identifier GLOW = Cinematic.id("textures/fx/glow.png");
    /** A thin bright ring. */
    public static final Identifier CIRCLE = Cinematic.id("textures/fx/circle.png");

    private EnchantFx() {}

    /** A square facing the camera, turned by {@code angle} radians about the view. */
    public static void billboard(PoseStack pose, MultiBufferSource buffers, Camera camera, Vec3 at, double size,
                                 double angle, Identifier texture, float r, float g, float b) {
        quad(pose, buffers.getBuffer(Fx.glow(texture)), camera.position(), camera, at, size, angle, r, g, b);
    }

    /** A flat square lying on the horizontal plane, turned by {@code angle} radians. */
    public static void disc(PoseStack pose, MultiBufferSource buffers, Vec3 camera, Vec3 at, double radius,
                            double angle, Identifier texture, float r, float g, float b) {
        Vec3 u = new Vec3(Math.cos(angle), 0, Math.sin(angle)).scale(radius);
        Vec3 v = new Vec3(-Math.sin(angle), 0, Math.cos(angle)).scale(radius);
        square(pose, buffers.getBuffer(Fx.glow(texture)), camera, at, u, v, r, g, b);
    }

    /**
     * An upright column of light {@code height} tall from {@code from}: two crossed planes turned by
     * {@code angle} radians, so it reads as round from any side.
     */
    public static void beam(PoseStack pose, MultiBufferSource buffers, Vec3 camera, Vec3 from, double height,
                            double radius, double angle, float r, float g, float b) {
        VertexConsumer vc = buffers.getBuffer(Fx.glow(GLOW));
        Vec3 middle = from.add(0, height / 2, 0);
        Vec3 up = new Vec3(0, height / 2, 0);
        for (int k = 0; k < 2; k++) {
            double a = angle + k * Math.PI / 2;
            square(pose, vc, camera, middle, new Vec3(Math.cos(a), 0, Math.sin(a)).scale(radius), up, r, g, b);
        }
    }

    /** The flash of an enchantment: a ring of rising glints around {@code at}. */
    public static void burst(Vec3 at, double power) {
        int count = (int) Math.round(40 * power);
        for (int i = 0; i < count; i++) {
            double a = Fx.RANDOM.nextDouble() * Math.PI * 2;
            Vec3 dir = new Vec3(Math.cos(a), 0.4 + Fx.RANDOM.nextDouble() * 0.8, Math.sin(a)).normalize();
            float w = Fx.RANDOM.nextFloat() * 0.4f;
            Fx.spark(at, dir.scale(power * (0.6 + Fx.RANDOM.nextDouble() * 0.8)), 0.5 + Fx.RANDOM.nextDouble() * 0.5,
                    0.01f + Fx.RANDOM.nextFloat() * 0.01f, 0.55f + w, 0.35f + w, 1f, -0.2, 1.2);
        }
    }

    /** A camera-facing square of half-size {@code size} at {@code at}, into an additive consumer. */
    static void quad(PoseStack pose, VertexConsumer vc, Vec3 cam, Camera camera, Vec3 at, double size, double angle,
                     float r, float g, float b) {
        Vec3 toCam = cam.subtract(at);
        toCam = toCam.lengthSqr() < 1e-9 ? Vec3.directionFromRotation(camera.xRot(), camera.yRot()).scale(-1) : toCam.normalize();
        Vec3 right = toCam.cross(new Vec3(0, 1, 0));
        right = right.lengthSqr() < 1e-6 ? new Vec3(1, 0, 0) : right.normalize();
        Vec3 up = right.cross(toCam).normalize();
        double cos = Math.cos(angle), sin = Math.sin(angle);
        Vec3 u = right.scale(cos).add(up.scale(sin)).scale(size);
        Vec3 v = up.scale(cos).subtract(right.scale(sin)).scale(size);
        square(pose, vc, cam, at, u, v, r, g, b);
    }

    /** A textured square at {@code center} spanned by the half-axes {@code u} and {@code v}, both windings. */
    private static void square(PoseStack pose, VertexConsumer vc, Vec3 cam, Vec3 center, Vec3 u, Vec3 v,
                               float r, float g, float b) {
        Matrix4f m = pose.last().pose();
        Vec3 c = center.subtract(cam);
        Vec3[] corners = {c.subtract(u).subtract(v), c.add(u).subtract(v), c.add(u).add(v), c.subtract(u).add(v)};
        float[][] uv = {{0, 1}, {1, 1}, {1, 0}, {0, 0}};
        int ri = channel(r), gi = channel(g), bi = channel(b);
        for (int[] order : new int[][]{{0, 1, 2, 3}, {3, 2, 1, 0}}) {
            for (int i : order) {
                Vec3 p = corners[i];
                vc.addVertex(m, (float) p.x, (float) p.y, (float) p.z).setUv(uv[i][0], uv[i][1]).setColor(ri, gi, bi, 255);
            }
        }
    }

    private static int channel(float value) {
        return Math.max(0, Math.min(255, Math.round(value * 255)));
    }
}
