package com.selvitec.client.creature.particle;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Arrays;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.culling.Frustum;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Camera-facing textured-quad (billboard) rendering for creature particles. Custom particle
 * types implement {@link Drawn} and are queued here to be submitted in the level pass.
 */
public final class CreatureParticleRenderer {
    private CreatureParticleRenderer() {
    }

    /** Live custom particles, parallel to {@link #trackedAt} (the game time they were queued).
     * Parallel arrays keep the per-frame submit loop allocation-free. */
    private static Particle[] live = new Particle[256];
    /**
     * Game time of the particle's own level when it was queued; submit compares it against the
     * current level's time.
     */
    private static long[] trackedAt = new long[256];
    private static int liveCount = 0;

    /** Ticks past a particle's {@link Particle#getLifetime()} it may linger before being reaped. */
    private static final int STALE_MARGIN = 20;

    /**
     * Scratch vector reused for every corner, so quad and corner are not reentrant.
     */
    private static final Vector3f CORNER = new Vector3f();

    /** The main camera, cached once per frame in {@link #submit}. */
    private static Camera frameCamera;

    /** The main camera's cull frustum, cached once per frame. */
    private static Frustum frameFrustum;
    private static float framePartialTicks;

    private static final SubmitNodeCollector.CustomGeometryRenderer DRAW = (pose, vb) -> {
        for (int i = 0; i < liveCount; i++) {
            Particle p = live[i];
            Drawn d = (Drawn) p;
            // A null frustum draws everything, and particles that do not cull skip the visibility
            // test.
            if (frameFrustum == null || !d.shouldCull() || frameFrustum.isVisible(p.getBoundingBox())) {
                d.draw(vb, pose, frameCamera, framePartialTicks);
            }
        }
    };

    /** Queue a custom particle to be submitted in the level pass, stamped with the game time
     * of its {@link Drawn#drawnLevel()}. Returns the particle. */
    public static <P extends Particle & Drawn> P track(P particle) {
        // Both arrays grow together so they stay parallel, doubling capacity (256 to 512).
        if (liveCount == live.length) {
            live = Arrays.copyOf(live, liveCount * 2);
            trackedAt = Arrays.copyOf(trackedAt, liveCount * 2);
        }
        live[liveCount] = particle;
        trackedAt[liveCount] = particle.drawnLevel().getGameTime();
        liveCount++;
        return particle;
    }

    /** Called from the level-pass context to submit every live particle. Evicts dead, foreign
     * or stale entries first and submits nothing when none are live. */
    static void submit(LevelRenderContext ctx) {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        // Without a level, every particle whose drawnLevel is non-null counts as foreign and is
        // dropped without being recycled.
        long now = level == null ? 0L : level.getGameTime();

        // Compact, dropping particles that are dead, belong to another level, or were queued
        // longer ago than their lifetime plus the margin. Dead particles of the current level
        // are returned to their pool if they are Recyclable.
        int kept = 0;
        for (int i = 0; i < liveCount; i++) {
            Particle p = live[i];
            long at = trackedAt[i];
            boolean dead = !p.isAlive();
            boolean otherLevel = ((Drawn) p).drawnLevel() != level;
            // A particle with lifetime 40 queued at time 100 is dropped as stale once now reaches
            // 161.
            if (dead || otherLevel || now - at > p.getLifetime() + STALE_MARGIN) {
                // Only dead particles of the current level return to a pool; foreign or merely
                // stale ones are just released.
                if (dead && !otherLevel && p instanceof Recyclable r) r.recycle();
                continue;
            }
            live[kept] = p;
            trackedAt[kept] = at;
            kept++;
        }
        // Nulling the tail keeps removed entries from being held by the array.
        for (int i = kept; i < liveCount; i++) live[i] = null; // let dropped particles GC
        liveCount = kept;

        // Returning early leaves the camera, frustum and partial tick from the last frame that had
        // particles.
        if (liveCount == 0) return;

        // Cache the main camera, partial tick and cull frustum once per frame for DRAW.
        frameCamera = mc.gameRenderer.mainCamera();
        framePartialTicks = mc.getDeltaTracker().getGameTimeDeltaPartialTick(false);
        frameFrustum = frameCamera.getCullFrustum();

        // All live particles go out in one custom-geometry submit with a single translucent render
        // type.
        ctx.submitNodeCollector().submitCustomGeometry(
                ctx.poseStack(),
                CreatureRenderTypes.PARTICLE_SHEET_TRANSLUCENT_NO_DEPTH,
                DRAW);
    }

    /** Drops every live particle without running its removal hook, and clears the shaped and
     * ribbon particle pools. */
    static void clear() {
        // CloudParticle's pool is not cleared here; it has its own clearPool.
        for (int i = 0; i < liveCount; i++) live[i] = null;
        liveCount = 0;
        ShapedParticle.clearPool();
        RibbonParticle.clearRibbonPool();
    }

    /** Emit a camera-facing quad at {@code pose}. Corner offsets are rotated by {@code q},
     * scaled by {@code size} and moved to {@code (cx, cy, cz)}. */
    public static void quad(VertexConsumer vb, PoseStack.Pose pose, Quaternionf q,
                            float cx, float cy, float cz, float size,
                            float minU, float maxU, float minV, float maxV,
                            float r, float g, float b, float a, int light) {
        // Corners are ±1 before scaling, so size is half the quad's width: a size of 0.1 gives a
        // quad 0.2 wide. U runs from maxU at x = -1 to minU at x = 1.
        corner(vb, pose, q, -1, -1, cx, cy, cz, size, maxU, maxV, r, g, b, a, light);
        corner(vb, pose, q, -1, 1, cx, cy, cz, size, maxU, minV, r, g, b, a, light);
        corner(vb, pose, q, 1, 1, cx, cy, cz, size, minU, minV, r, g, b, a, light);
        corner(vb, pose, q, 1, -1, cx, cy, cz, size, minU, maxV, r, g, b, a, light);
    }

    private static void corner(VertexConsumer vb, PoseStack.Pose pose, Quaternionf q,
                               float ox, float oy, float cx, float cy, float cz, float size,
                               float u, float v, float r, float g, float b, float a, int light) {
        Vector3f o = CORNER.set(ox, oy, 0F);
        // The order is rotation, then scale, then translation; translating last keeps the quad
        // centred on (cx, cy, cz).
        q.transform(o);
        o.mul(size);
        o.add(cx, cy, cz);
        vertex(vb, pose, o.x, o.y, o.z, u, v, r, g, b, a, light);
    }

    /** Emit one quad vertex with position, UV, color and light. */
    public static void vertex(VertexConsumer vb, PoseStack.Pose pose, float x, float y, float z,
                              float u, float v, float r, float g, float b, float a, int light) {
        vb.addVertex(pose, x, y, z).setUv(u, v).setColor(r, g, b, a).setLight(light);
    }

    /**
     * A custom particle that renders itself during the level submit.
     */
    public interface Drawn {
        /** Emit this particle's geometry into {@code vertexConsumer} for the supplied
         * {@code pose}, facing {@code camera}. */
        void draw(VertexConsumer vertexConsumer, PoseStack.Pose pose, Camera camera,
                  float partialTicks);

        /** Whether this particle is frustum-culled by {@link Particle#getBoundingBox()}
         * before drawing. */
        boolean shouldCull();

        /** The world this particle lives in; particles of any other level are dropped. */
        ClientLevel drawnLevel();
    }

    /**
     * A {@link Drawn} particle that is returned to its pool once it has died.
     */
    public interface Recyclable {
        /** Return this particle to its pool. */
        void recycle();

        /** The world this pooled particle belongs to. */
        ClientLevel poolLevel();
    }
}
