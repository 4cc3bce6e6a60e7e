package com.selvitec.client.creature.particle;

import java.util.Arrays;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlas;

/**
 * Keeps a list of live terrain particles and submits them as one custom geometry batch under their
 * own {@link RenderType} on the block atlas.
 */
public final class TerrainParticleRenderer {
    /** Opaque particle render type sampling the block atlas, with lightmap. */
    public static final RenderType TERRAIN_SHEET = RenderType.create(
            "selvitec_creature_terrain_particle",
            RenderSetup.builder(RenderPipelines.OPAQUE_PARTICLE)
                    .withTexture("Sampler0", TextureAtlas.LOCATION_BLOCKS)
                    .useLightmap()
                    .createRenderSetup());

    /**
     * live and trackedAt are parallel arrays indexed together; only the first liveCount slots hold
     * particles, and the slots after them stay null.
     */
    private static TerrainShapedParticle[] live = new TerrainShapedParticle[64];
    private static long[] trackedAt = new long[64];
    private static int liveCount;

    /** Ticks past a particle's lifetime after which a still-tracked entry is dropped from the list. */
    private static final int STALE_MARGIN = 20;

    private static Camera frameCamera;
    private static Frustum frameFrustum;
    private static float framePartialTicks;

    /**
     * This runs later, during the batch submitted in submit, and reads the frame fields set just
     * before that submission.
     */
    private static final SubmitNodeCollector.CustomGeometryRenderer DRAW = (pose, buffer) -> {
        for (int i = 0; i < liveCount; i++) {
            TerrainShapedParticle particle = live[i];
            // With no frustum, or for a particle that does not cull, the particle is always drawn.
            if (frameFrustum == null || !particle.shouldCull()
                    || frameFrustum.isVisible(particle.getBoundingBox())) {
                particle.draw(buffer, pose, frameCamera, framePartialTicks);
            }
        }
    };

    private TerrainParticleRenderer() {}

    /** Adds a freshly created particle to the draw list and hands it back. */
    public static TerrainShapedParticle track(TerrainShapedParticle particle) {
        // A null from TerrainShapedParticle.create, for air or a moving piston, passes through
        // untracked.
        if (particle == null) {
            return particle;
        }
        // Both arrays double together, for example 64 to 128, so their indices stay aligned.
        if (liveCount == live.length) {
            live = Arrays.copyOf(live, liveCount * 2);
            trackedAt = Arrays.copyOf(trackedAt, liveCount * 2);
        }
        live[liveCount] = particle;
        trackedAt[liveCount] = particle.drawnLevel().getGameTime();
        liveCount++;
        return particle;
    }

    /** Prunes dead or stale particles, then submits the rest for drawing. */
    static void submit(LevelRenderContext context) {
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = minecraft.level;
        long now = level == null ? 0L : level.getGameTime();

        int kept = 0;
        for (int i = 0; i < liveCount; i++) {
            TerrainShapedParticle particle = live[i];
            long tracked = trackedAt[i];
            boolean dead = !particle.isAlive();
            boolean sameLevel = particle.drawnLevel() == level;
            // Drop a particle if it is dead, belongs to another level, or has outlived its
            // lifetime by more than STALE_MARGIN. For example, lifetime 40 tracked at tick 100 is
            // dropped once now exceeds 160.
            if (dead || !sameLevel || now - tracked > particle.getLifetime() + (long) STALE_MARGIN) {
                // Only dead particles of the current level go back to the pool; stale or foreign
                // ones are just released.
                if (dead && sameLevel) {
                    particle.recycle();
                }
                continue;
            }
            live[kept] = particle;
            trackedAt[kept] = tracked;
            kept++;
        }
        // Null the vacated tail so dropped particles are no longer referenced.
        for (int i = kept; i < liveCount; i++) {
            live[i] = null;
        }
        liveCount = kept;
        if (liveCount == 0) {
            return;
        }

        // Set these before submitting, because DRAW reads them when it runs.
        frameCamera = minecraft.gameRenderer.mainCamera();
        framePartialTicks = minecraft.getDeltaTracker().getGameTimeDeltaPartialTick(false);
        frameFrustum = frameCamera.getCullFrustum();
        context.submitNodeCollector().submitCustomGeometry(context.poseStack(), TERRAIN_SHEET, DRAW);
    }

    /** Empties the draw list and the terrain particle pool. */
    static void clear() {
        for (int i = 0; i < liveCount; i++) {
            live[i] = null;
        }
        liveCount = 0;
        TerrainShapedParticle.clearTerrainPool();
    }
}
