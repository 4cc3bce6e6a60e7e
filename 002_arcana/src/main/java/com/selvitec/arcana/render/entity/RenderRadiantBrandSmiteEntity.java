/*
 * Draws the radiant brand smite spell as a four-stage animation made of flat textured quads, rune
 * rings and light columns. renderRadiantBrandSmite maps the entity's progress into four
 * overlapping windows. It calls the ring, middle-circle and beam helpers, and these can draw
 * together. Each helper pushes its own pose, writes vertices into the shared buffer source from
 * ArcanaRenderBuffers, ends its own batches and pops the pose again. The submit override adds
 * nothing beyond the superclass, so the drawing here runs only when the static entry point is
 * called.
 */
package com.selvitec.arcana.render.entity;

import com.selvitec.arcana.entity.RadiantBrandSmiteEntity;
import com.selvitec.arcana.platform.client.render.ArcanaRenderBuffers;
import com.selvitec.arcana.platform.client.render.MultiBufferSource;
import com.selvitec.arcana.render.ArcaneCircleRenderType;
import com.selvitec.arcana.render.DummyEntityRenderState;
import com.selvitec.arcana.render.RenderUtils;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.resources.Identifier;

import org.joml.Matrix4f;

public class RenderRadiantBrandSmiteEntity extends EntityRenderer<RadiantBrandSmiteEntity, DummyEntityRenderState> {
    private static final Identifier arcane_circle = Identifier.fromNamespaceAndPath("selvitec", "textures/block/arcane_circle_casting.png");
    private static final Identifier beam = Identifier.fromNamespaceAndPath("selvitec", "textures/block/white.png");
    private static final Identifier runes = Identifier.fromNamespaceAndPath("selvitec", "textures/block/runes.png");
    /**
     * One scope string serves both arcane circle render types; the ring and the middle circle pass
     * different int and boolean arguments with it.
     */
    private static final String BUILTIN_TEXT_SCOPE = "radiant_brand_smite_arcane_circle_builtin_text";

    public RenderRadiantBrandSmiteEntity(EntityRendererProvider.Context renderManager) {
        super(renderManager);
    }

    @Override
    public DummyEntityRenderState createRenderState() {
        return new DummyEntityRenderState();
    }

    @Override
    public void submit(DummyEntityRenderState state, PoseStack poseStack, SubmitNodeCollector submitNodeCollector,
            CameraRenderState camera) {
        super.submit(state, poseStack, submitNodeCollector, camera);
    }

    /**
     * Translates to (x, y, z) and draws every phase whose window the current progress has reached.
     * Progress is divided by 100 and capped at 1, so any value of 100 or more shows the final
     * state. Zero or negative progress makes every phase value 0, and nothing is drawn.
     */
    public static void renderRadiantBrandSmite(RadiantBrandSmiteEntity entity, double x, double y, double z, float roll, PoseStack matrix, float partialTicks) {
        int progress = entity.getProgress();
        entity.getColor();

        // The colour is fixed white, so only the alpha values below change between phases.
        float r = 1.0f;
        float g = 1.0f;
        float b = 1.0f;
        float a = 1.0f;

        matrix.pushPose();
        matrix.translate(x, y, z);

        // 240 in both lightmap coordinates is maximum block and sky light, so the effect ignores
        // world lighting.
        int lightmapX = 240;
        int lightmapY = 240;

        // Every helper draws into this one buffer source and ends its own batches, so nothing
        // stays queued after a helper returns.
        MultiBufferSource.BufferSource bufferSource = ArcanaRenderBuffers.bufferSource();

        // Phase 1: Ring of small circles (0-30)
        float normalizedProgress = Math.min(progress / 100.0f, 1.0f); // Normalize to 0-1
        // Phase 1 covers progress 0 to 30. At progress 15 the phase value is 0.5, fadeAlpha
        // reaches 1.0 and the ring has turned 180 degrees. The strict > 0 check skips progress 0.
        float phase1Progress = Math.min(Math.max((normalizedProgress * 100 - 0) / 30f, 0f), 1f);
        if (phase1Progress > 0) {
            // Doubling the phase value makes the fade finish halfway through the phase.
            float fadeAlpha = Math.min(phase1Progress * 2f, 1f);
            float rotation = phase1Progress * 360f; // Rotate during phase
            renderRingOfCircles(matrix, bufferSource, 12, 5.0f, 40.0f, r, g, b, a * fadeAlpha, lightmapX, lightmapY, rotation, 60f);
        }

        // Phase 2: Circle scaling in middle (20-50)
        float phase2Progress = Math.min(Math.max((normalizedProgress * 100 - 20) / 30f, 0f), 1f);
        // Phase 2 covers progress 20 to 50 and overlaps phase 1. At progress 35 the phase value is
        // 0.5, and the middle circle is scaled by 0.5 × 2 = 1 unit at height 0.5.
        if (phase2Progress > 0) {
            float fadeAlpha = Math.min(phase2Progress * 2f, 1f);
            float scale = phase2Progress;
            renderCircleInMiddle(matrix, bufferSource, r, g, b, a * fadeAlpha, lightmapX, lightmapY, scale, .5f);
        }

        // Phase 3: Beam extending downward (40-80)
        float phase3Progress = Math.min(Math.max((normalizedProgress * 100 - 40) / 40f, 0f), 1f);
        // Phase 3 covers progress 40 to 80. At progress 60 the phase value is 0.5, the beam is 32
        // long and the alpha is a × 1 × 0.7.
        if (phase3Progress > 0) {
            float fadeAlpha = Math.min(phase3Progress * 2f, 1f);
            float beamStartHeight = 64f;
            // The helper moves up by this length and draws the cylinders down by the same length.
            // The bottom therefore stays at the entity origin while the top rises toward 64.
            float beamCurrentLength = phase3Progress * beamStartHeight;
            renderBeamDownMiddle(matrix, bufferSource, r, g, b, a * fadeAlpha * 0.7f, lightmapX, lightmapY, beamCurrentLength, phase3Progress);
        }

        // Phase 4: Full-size ring, circle and beam together (80-100)
        float phase4Progress = Math.min(Math.max((normalizedProgress * 100 - 80) / 20f, 0f), 1f);
        // Phase 4 covers progress 80 to 100. The earlier phases stay at 1 and keep drawing, so
        // their shapes appear together with these larger ones. At progress 90 the intensity is 0.5
        // + 0.5 × 0.5 = 0.75.
        if (phase4Progress > 0) {
            float intensity = 0.5f + phase4Progress * 0.5f;
            // The rotation follows raw progress rather than the phase value: 200 degrees at
            // progress 100.
            renderRingOfCircles(matrix, bufferSource, 16, 6.0f, 50.0f, r, g, b, a * intensity, lightmapX, lightmapY, progress * 2f, 64f);
            // A scale of 12.5 is doubled inside the helper, which gives a circle 25 units wide at
            // height 64.
            renderCircleInMiddle(matrix, bufferSource, r, g, b, a * intensity * 1.5f, lightmapX, lightmapY, 12.5f, 64f);
            renderBeamDownMiddle(matrix, bufferSource, r, g, b, a * intensity, lightmapX, lightmapY, 64f, phase4Progress);
        }

        // Balances the push at the top, so the caller's pose is left unchanged.
        matrix.popPose();
    }

    /**
     * Spaces numCircles small circle quads evenly around a circle of radius ringRadius at the
     * given height. It then draws a rune ring just outside them, and the whole group is turned by
     * rotation around the vertical axis.
     */
    public static void renderRingOfCircles(PoseStack matrix, MultiBufferSource.BufferSource buffer,
            int numCircles, float circleSize, float ringRadius,
            float r, float g, float b, float a,
            int lightmapX, int lightmapY, float rotation, float height) {
        var circleType = ArcaneCircleRenderType.wrapCullLayer(
                ArcaneCircleRenderType.createBuiltInTextArcaneCircleRenderType(
                        BUILTIN_TEXT_SCOPE,
                        arcane_circle,
                        0,
                        false
                )
        );

        matrix.pushPose();
        matrix.translate(0f, height, 0f);
        RenderUtils.rotateQ(rotation, 0, 1, 0, matrix); // Rotate the entire ring

        // With 12 circles the angle step is 30 degrees. At i = 3 the angle is 90, so x =
        // ringRadius and z = 0.
        for (int i = 0; i < numCircles; i++) {
            matrix.pushPose();

            // Calculate position in ring using sine/cosine for x and z
            float angle = (360f / numCircles) * i;
            float rad = (float) Math.toRadians(angle);
            float x = ringRadius * (float) Math.sin(rad);
            float z = ringRadius * (float) Math.cos(rad);

            // Moves to the spot on the ring first, so the rotations after it turn each circle
            // about its own centre.
            matrix.translate(x, 0f, z);

            // Rotate the circle to face the center and tilt it
            RenderUtils.rotateQ(-angle, 0, 1, 0, matrix);
            RenderUtils.rotateQ(15f, 1, 0, 0, matrix);

            // Scaling comes after the translation, so circleSize changes only the quad's size and
            // not how far it sits from the centre.
            matrix.scale(circleSize, circleSize, circleSize);

            // Render the circle
            VertexConsumer bb = buffer.getBuffer(circleType);
            // The matrix is read after every transform, because the vertices are written in this
            // final space.
            Matrix4f m = matrix.last().pose();

            // A unit quad in the XZ plane from -0.5 to 0.5, with UV corners that cover the whole
            // texture.
            bb.addVertex(m, -0.5F, 0.0F, -0.5F)
                    .setColor(r, g, b, a)
                    .setUv(0, 0)
                    .setUv2(lightmapX, lightmapY);
            bb.addVertex(m, -0.5F, 0.0F, 0.5F)
                    .setColor(r, g, b, a)
                    .setUv(0, 1)
                    .setUv2(lightmapX, lightmapY);
            bb.addVertex(m, 0.5F, 0.0F, 0.5F)
                    .setColor(r, g, b, a)
                    .setUv(1, 1)
                    .setUv2(lightmapX, lightmapY);
            bb.addVertex(m, 0.5F, 0.0F, -0.5F)
                    .setColor(r, g, b, a)
                    .setUv(1, 0)
                    .setUv2(lightmapX, lightmapY);

            matrix.popPose();
        }

        // All the circle quads are flushed at once, before the rune ring switches to a different
        // render type.
        buffer.endBatch(circleType);

        // Rune ring enclosing the circles
        var ringType = ArcaneCircleRenderType.wrapCullLayer(
                ArcaneCircleRenderType.createScopedRunesRenderType(
                        "radiant_brand_smite_outer_ring",
                        runes,
                        0
                )
        );
        // The rune ring's radius is ringRadius plus circleSize, for example 40 + 5 = 45 in phase
        // 1, so it lies just outside the circle centres. Its alpha is halved.
        RenderUtils.renderRing(matrix, buffer, 0, 0, ringRadius + circleSize, 0.2f, 64,
                lightmapX, lightmapY, r, g, b, a * 0.5f, ringType);
        buffer.endBatch(ringType);

        // Pops the ring-level pose pushed before the loop.
        matrix.popPose();
    }

    /**
     * Draws one arcane circle quad at the given height and scale, then a white glow quad over it
     * with the beam texture, and flushes both types.
     */
    public static void renderCircleInMiddle(PoseStack matrix, MultiBufferSource.BufferSource buffer,
            float r, float g, float b, float a,
            int lightmapX, int lightmapY, float scale, float height) {
        var circleType = ArcaneCircleRenderType.wrapCullLayer(
                ArcaneCircleRenderType.createBuiltInTextArcaneCircleRenderType(
                        BUILTIN_TEXT_SCOPE,
                        arcane_circle,
                        1,
                        true
                )
        );

        matrix.pushPose();
        matrix.translate(0f, height, 0f);
        // The quad spans 2 × scale units. A scale of 1 gives 2 units, and 12.5 gives 25.
        matrix.scale(scale * 2f, scale * 2f, scale * 2f);

        // Main circle
        VertexConsumer bb = buffer.getBuffer(circleType);
        Matrix4f m = matrix.last().pose();

        bb.addVertex(m, -0.5F, 0.0F, -0.5F)
                .setColor(r, g, b, a)
                .setUv(0, 0)
                .setUv2(lightmapX, lightmapY);
        bb.addVertex(m, -0.5F, 0.0F, 0.5F)
                .setColor(r, g, b, a)
                .setUv(0, 1)
                .setUv2(lightmapX, lightmapY);
        bb.addVertex(m, 0.5F, 0.0F, 0.5F)
                .setColor(r, g, b, a)
                .setUv(1, 1)
                .setUv2(lightmapX, lightmapY);
        bb.addVertex(m, 0.5F, 0.0F, -0.5F)
                .setColor(r, g, b, a)
                .setUv(1, 0)
                .setUv2(lightmapX, lightmapY);

        // Glow quad slightly above the circle
        var glowType = ArcaneCircleRenderType.wrapCullLayer(
                ArcaneCircleRenderType.createScopedRunesRenderType(
                        "radiant_brand_smite_glow",
                        beam,
                        0
                )
        );
        bb = buffer.getBuffer(glowType);
        float glowScale = 0.8f;
        // This scale builds on the previous one, so the glow is 0.8 × scale × 2 wide and sits
        // inside the circle.
        matrix.scale(glowScale, glowScale, glowScale);
        m = matrix.last().pose();
        // The glow ignores r, g and b and is always white at 30% of the circle's alpha.
        float glowAlpha = a * 0.3f;

        // The glow is raised by 0.01 so it does not share a plane with the circle quad.
        bb.addVertex(m, -0.5F, 0.01F, -0.5F)
                .setColor(1, 1, 1, glowAlpha)
                .setUv(0, 0)
                .setUv2(lightmapX, lightmapY);
        bb.addVertex(m, -0.5F, 0.01F, 0.5F)
                .setColor(1, 1, 1, glowAlpha)
                .setUv(0, 1)
                .setUv2(lightmapX, lightmapY);
        bb.addVertex(m, 0.5F, 0.01F, 0.5F)
                .setColor(1, 1, 1, glowAlpha)
                .setUv(1, 1)
                .setUv2(lightmapX, lightmapY);
        bb.addVertex(m, 0.5F, 0.01F, -0.5F)
                .setColor(1, 1, 1, glowAlpha)
                .setUv(1, 0)
                .setUv2(lightmapX, lightmapY);

        // Both batches are ended only after the vertices of both quads are written.
        buffer.endBatch(circleType);
        buffer.endBatch(glowType);

        matrix.popPose();
    }

    /**
     * Draws three nested cylinders with radii 4, 2.4 and 1 that run from height beamLength down to
     * 0. Their alpha grows toward the core: 0.3, 0.6 and 0.9 times a. It then adds rune rings at
     * the top and bottom.
     */
    public static void renderBeamDownMiddle(PoseStack matrix, MultiBufferSource.BufferSource buffer,
            float r, float g, float b, float a,
            int lightmapX, int lightmapY, float beamLength, float progress) {
        float outerRadius = 4f;

        matrix.pushPose();
        // The cylinders are drawn downward from this point by beamLength, so their bottoms rest at
        // the caller's origin.
        matrix.translate(0f, beamLength, 0f); // Move to top of beam

        // Outer beam
        var outerBeamType = ArcaneCircleRenderType.wrapCullLayer(
                ArcaneCircleRenderType.createScopedRunesRenderType(
                        "radiant_brand_smite_outer_beam",
                        beam,
                        0
                )
        );
        // Render outer beam cylinder
        renderBeamCylinderFromTop(matrix, buffer, outerRadius, beamLength,
                r, g, b, a * 0.3f, lightmapX, lightmapY, outerBeamType);

        // Inner beam
        var innerBeamType = ArcaneCircleRenderType.wrapCullLayer(
                ArcaneCircleRenderType.createScopedRunesRenderType(
                        "radiant_brand_smite_inner_beam",
                        beam,
                        0
                )
        );

        // Render inner beam cylinder
        renderBeamCylinderFromTop(matrix, buffer, outerRadius * 0.6f, beamLength,
                1f, 1f, 1f, a * 0.6f, lightmapX, lightmapY, innerBeamType);

        // Core beam
        var coreBeamType = ArcaneCircleRenderType.wrapCullLayer(
                ArcaneCircleRenderType.createScopedRunesRenderType(
                        "radiant_brand_smite_core_beam",
                        beam,
                        0
                )
        );

        // Render core beam cylinder
        renderBeamCylinderFromTop(matrix, buffer, outerRadius * 0.25f, beamLength,
                1f, 1f, 1f, a * 0.9f, lightmapX, lightmapY, coreBeamType);

        // All three cylinders are written before any batch is ended, and the batches are then
        // flushed outer to core.
        buffer.endBatch(outerBeamType);
        buffer.endBatch(innerBeamType);
        buffer.endBatch(coreBeamType);

        matrix.popPose();

        // Add impact rings at beam start (top)
        matrix.pushPose();
        matrix.translate(0f, beamLength, 0f);

        var topRingType = ArcaneCircleRenderType.wrapCullLayer(
                ArcaneCircleRenderType.createScopedRunesRenderType(
                        "radiant_brand_smite_top_ring",
                        runes,
                        0
                )
        );
        // The top ring has radius 5, one unit wider than the outer cylinder.
        RenderUtils.renderRing(matrix, buffer, 0, 0, outerRadius + 1, 0.3f, 48,
                lightmapX, lightmapY, r, g, b, a * 0.6f, topRingType);
        buffer.endBatch(topRingType);

        matrix.popPose();

        // Add ground impact ring at bottom
        matrix.pushPose();
        // Zero translation keeps the bottom ring at the base, where the cylinders end.
        matrix.translate(0f, 0f, 0f);

        var bottomRingType = ArcaneCircleRenderType.wrapCullLayer(
                ArcaneCircleRenderType.createScopedRunesRenderType(
                        "radiant_brand_smite_bottom_ring",
                        runes,
                        0
                )
        );
        // The bottom ring has radius 4.5 and is a little narrower and fainter than the top ring.
        RenderUtils.renderRing(matrix, buffer, 0, 0, outerRadius + 0.5f, 0.25f, 48,
                lightmapX, lightmapY, r, g, b, a * 0.5f, bottomRingType);
        buffer.endBatch(bottomRingType);

        matrix.popPose();
    }

    /**
     * Writes a top and a bottom vertex at each of 17 angles from 0 to 2π. The last pair repeats
     * the first position with U = 1, so the texture closes the seam. The method does not end the
     * batch; its callers do that.
     */
    private static void renderBeamCylinderFromTop(PoseStack matrix, MultiBufferSource buffer,
            float radius, float height,
            float r, float g, float b, float a,
            int lightmapX, int lightmapY, RenderType type) {
        VertexConsumer bb = buffer.getBuffer(type);
        Matrix4f m = matrix.last().pose();

        int segments = 16;
        // With 16 segments each step is 2π/16, which is 22.5 degrees.
        double angleStep = 2 * Math.PI / segments;

        for (int i = 0; i <= segments; i++) {
            float angle = (float) (i * angleStep);
            float x = radius * (float) Math.cos(angle);
            float z = radius * (float) Math.sin(angle);

            // Add vertices going downward from current translation point
            bb.addVertex(m, x, 0, z)
                    .setColor(r, g, b, a)
                    .setUv(i / (float) segments, 0)
                    .setUv2(lightmapX, lightmapY);
            bb.addVertex(m, x, -height, z)
                    .setColor(r, g, b, a)
                    .setUv(i / (float) segments, 1)
                    .setUv2(lightmapX, lightmapY);
        }
    }

}
