package com.selvitec.cinematic.client;

import com.selvitec.cinematic.Cinematic;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.sprite.SpriteId;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * The scene's small effects: sparks, motes, steam and flakes that live a moment and fall or rise,
 * drawn as glowing camera-facing quads, plus the render types and sprites the stations draw with.
 */
public final class Fx {
    /** Shared randomness for every effect. */
    public static final Random RANDOM = new Random();
    /** Flat translucent quads over the work. */
    public static final RenderType HIGHLIGHT = RenderType.create("cinematic_highlight",
            RenderSetup.builder(CinematicPipelines.HIGHLIGHT).createRenderSetup());
    /** The soft dot every spark is drawn with. */
    private static final Identifier DOT = Cinematic.id("textures/fx/glow.png");
    /** A hard cap, so a long burst cannot pile up without end. */
    private static final int MAX_SPARKS = 2048;

    private static final Map<Identifier, RenderType> GLOWS = new HashMap<>();
    private static final List<Spark> SPARKS = new ArrayList<>();

    private Fx() {}

    /** Additive glow with the given texture. */
    public static RenderType glow(Identifier texture) {
        return GLOWS.computeIfAbsent(texture, t -> RenderType.create("cinematic_glow",
                RenderSetup.builder(CinematicPipelines.GLOW).withTexture("Sampler0", t).createRenderSetup()));
    }

    /** The block atlas, for drawing a block's own sprites. */
    public static VertexConsumer atlas(MultiBufferSource buffers) {
        return buffers.getBuffer(RenderTypes.entityCutout(TextureAtlas.LOCATION_BLOCKS));
    }

    /** A sprite of the block atlas by its path, such as {@code block/grindstone_round}. */
    public static TextureAtlasSprite sprite(String name) {
        return Minecraft.getInstance().getAtlasManager()
                .get(new SpriteId(TextureAtlas.LOCATION_BLOCKS, Identifier.withDefaultNamespace(name)));
    }

    /** One spark: where, how fast, how long it lives, its size and colour, gravity and drag. */
    public static void spark(Vec3 from, Vec3 velocity, double life, float size, float r, float g, float b,
                             double gravity, double drag) {
        if (SPARKS.size() >= MAX_SPARKS) SPARKS.remove(0);
        SPARKS.add(new Spark(from, velocity, life, size, r, g, b, gravity, drag));
    }

    /** Slow motes drifting up from a small sphere. */
    public static void motes(Vec3 at, double radius, int count, float r, float g, float b, double speed) {
        for (int i = 0; i < count; i++) {
            Vec3 dir = new Vec3(RANDOM.nextGaussian(), RANDOM.nextGaussian(), RANDOM.nextGaussian()).normalize();
            spark(at.add(dir.scale(radius * RANDOM.nextDouble())),
                    dir.scale(speed * 0.3).add(0, speed * (0.5 + RANDOM.nextDouble()), 0),
                    0.6 + RANDOM.nextDouble() * 0.6, 0.006f + RANDOM.nextFloat() * 0.006f, r, g, b, -0.05, 0.8);
        }
    }

    /** Pale wisps rising and slowing. */
    public static void steam(Vec3 at, double radius, int count) {
        for (int i = 0; i < count; i++) {
            Vec3 start = at.add(RANDOM.nextGaussian() * radius, 0, RANDOM.nextGaussian() * radius);
            float grey = 0.55f + RANDOM.nextFloat() * 0.2f;
            spark(start, new Vec3(RANDOM.nextGaussian() * 0.03, 0.18 + RANDOM.nextDouble() * 0.12, RANDOM.nextGaussian() * 0.03),
                    0.9 + RANDOM.nextDouble() * 0.5, 0.02f + RANDOM.nextFloat() * 0.015f, grey, grey, grey, -0.1, 1.5);
        }
    }

    /** Tiny glints that flutter down. */
    public static void flakes(Vec3 at, double radius, int count) {
        for (int i = 0; i < count; i++) {
            Vec3 start = at.add(RANDOM.nextGaussian() * radius, RANDOM.nextGaussian() * radius * 0.5,
                    RANDOM.nextGaussian() * radius);
            spark(start, new Vec3(RANDOM.nextGaussian() * 0.05, 0.05 + RANDOM.nextDouble() * 0.08, RANDOM.nextGaussian() * 0.05),
                    0.5 + RANDOM.nextDouble() * 0.5, 0.004f + RANDOM.nextFloat() * 0.003f, 0.75f, 0.6f, 1.0f, 0.4, 2.0);
        }
    }

    /** Hot sparks thrown off a spinning edge: along {@code lean}, fanned across {@code across}. */
    public static void fountain(Vec3 at, Vec3 lean, Vec3 across, int count, double speed) {
        for (int i = 0; i < count; i++) {
            Vec3 v = lean.normalize().scale(speed * (0.6 + RANDOM.nextDouble() * 0.6))
                    .add(across.scale(RANDOM.nextGaussian() * speed * 0.15)).add(0, RANDOM.nextDouble() * speed * 0.3, 0);
            float k = 0.8f + RANDOM.nextFloat() * 0.2f;
            spark(at, v, 0.25 + RANDOM.nextDouble() * 0.25, 0.005f + RANDOM.nextFloat() * 0.004f,
                    k, k * 0.62f, k * 0.25f, 3.0, 0.3);
        }
    }

    /** A puff of sparks blown outward and up from a point. */
    public static void blowSparks(Vec3 at, int count, double speed) {
        for (int i = 0; i < count; i++) {
            double a = RANDOM.nextDouble() * Math.PI * 2;
            Vec3 v = new Vec3(Math.cos(a), 0.6 + RANDOM.nextDouble(), Math.sin(a)).normalize().scale(speed * (0.4 + RANDOM.nextDouble() * 0.6));
            spark(at, v, 0.3 + RANDOM.nextDouble() * 0.3, 0.007f, 1f, 0.6f, 0.2f, 2.4, 0.2);
        }
    }

    /** A soft dark disc facing the camera, behind a glowing icon so it reads against bright ground. */
    public static void shade(PoseStack pose, MultiBufferSource buffers, Camera camera, Vec3 at, double size, float alpha) {
        VertexConsumer vc = buffers.getBuffer(HIGHLIGHT);
        Vec3 cam = camera.position();
        Vec3 toCam = cam.subtract(at).normalize();
        Vec3 right = toCam.cross(new Vec3(0, 1, 0));
        right = right.lengthSqr() < 1e-6 ? new Vec3(1, 0, 0) : right.normalize();
        Vec3 up = right.cross(toCam).normalize();
        Matrix4f m = pose.last().pose();
        int a = Math.round(Math.max(0, Math.min(1, alpha)) * 160);
        int n = 16;
        Vec3 c = at.subtract(cam);
        for (int i = 0; i < n; i++) {
            double a0 = Math.PI * 2 * i / n, a1 = Math.PI * 2 * (i + 1) / n;
            Vec3 p0 = c.add(right.scale(Math.cos(a0) * size)).add(up.scale(Math.sin(a0) * size));
            Vec3 p1 = c.add(right.scale(Math.cos(a1) * size)).add(up.scale(Math.sin(a1) * size));
            // A fan segment as a quad with the centre repeated; the rim fades to nothing.
            vc.addVertex(m, (float) c.x, (float) c.y, (float) c.z).setColor(0, 0, 0, a);
            vc.addVertex(m, (float) p0.x, (float) p0.y, (float) p0.z).setColor(0, 0, 0, 0);
            vc.addVertex(m, (float) p1.x, (float) p1.y, (float) p1.z).setColor(0, 0, 0, 0);
            vc.addVertex(m, (float) c.x, (float) c.y, (float) c.z).setColor(0, 0, 0, a);
        }
    }

    /** Moves every spark by {@code dt} and draws the living ones. */
    public static void renderSparks(PoseStack pose, MultiBufferSource buffers, Camera camera, double dt) {
        // Iris's shadow pass runs the scene a second time in a frame; sparks move only once.
        if (SPARKS.isEmpty() || IrisCompatibility.inShadowPass()) return;
        Vec3 cam = camera.position();
        VertexConsumer vc = buffers.getBuffer(glow(DOT));
        Iterator<Spark> it = SPARKS.iterator();
        while (it.hasNext()) {
            Spark s = it.next();
            s.step(dt);
            if (s.age >= s.life) {
                it.remove();
                continue;
            }
            EnchantFx.quad(pose, vc, cam, camera, s.pos, s.size * (1 - 0.5 * s.age / s.life), 0,
                    s.r * s.fade(), s.g * s.fade(), s.b * s.fade());
        }
    }

    public static void clearSparks() {
        SPARKS.clear();
    }

    private static final class Spark {
        Vec3 pos;
        Vec3 velocity;
        final double life, gravity, drag;
        final float size, r, g, b;
        double age;

        Spark(Vec3 pos, Vec3 velocity, double life, float size, float r, float g, float b, double gravity, double drag) {
            this.pos = pos;
            this.velocity = velocity;
            this.life = life;
            this.size = size;
            this.r = r;
            this.g = g;
            this.b = b;
            this.gravity = gravity;
            this.drag = drag;
        }

        void step(double dt) {
            age += dt;
            velocity = velocity.scale(Math.exp(-drag * dt)).add(0, -gravity * dt, 0);
            pos = pos.add(velocity.scale(dt));
        }

        /** Full for the first half of life, then fading out. */
        float fade() {
            return (float) (1 - Anim.smoother(Anim.window(age / life, 0.5, 1)));
        }
    }
}
