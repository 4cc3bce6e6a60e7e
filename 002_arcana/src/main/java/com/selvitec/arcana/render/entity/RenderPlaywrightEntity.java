/*
 * Draws a floating playwright book with a spinning arcane circle: renderPlaywright interpolates
 * the book state by partial tick, orients it by roll and pitch and draws it, then passes the same
 * position and angles to renderCircles, which builds its own pose for the circle quad. Colours
 * come from the entity's stack and are stored on the entity only when missing. The static rune
 * texture list is built lazily and shared by every caller, and submit only defers to the base
 * class.
 */
package com.selvitec.arcana.render.entity;

import com.selvitec.arcana.entity.arcane_circle.PlaywrightEntity;
import com.selvitec.arcana.item.playwright.Playwright;
import com.selvitec.arcana.platform.client.render.ArcanaRenderBuffers;
import com.selvitec.arcana.platform.client.render.MultiBufferSource;
import com.selvitec.arcana.render.ArcaneCircleRenderType;
import com.selvitec.arcana.render.DummyEntityRenderState;
import com.selvitec.arcana.render.RenderUtils;
import com.selvitec.arcana.render.item.BookRender;
import com.selvitec.arcana.render.item.PlaywrightRenderer;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.resources.Identifier;

import org.joml.Matrix4f;

public class RenderPlaywrightEntity extends EntityRenderer<PlaywrightEntity, DummyEntityRenderState> {
    private static final String BUILTIN_TEXT_SCOPE = "playwright_entity_circle";

    /**
     * Stays null until ensureRuneLocations fills it with 24 rune texture ids, numbered 0 to 23 by
     * file name.
     */
    public static ArrayList<Identifier> rune_loc = null;
    public RenderPlaywrightEntity(EntityRendererProvider.Context renderManager) {
        super(renderManager);
    }

    @Override
    public DummyEntityRenderState createRenderState() {
        return new DummyEntityRenderState();
    }

    @Override
    public void submit(DummyEntityRenderState state, PoseStack poseStack, SubmitNodeCollector submitNodeCollector, CameraRenderState camera) {
        super.submit(state, poseStack, submitNodeCollector, camera);
    }

    public static void renderPlaywright(
            PlaywrightEntity entity,
            double x,
            double y,
            double z,
            float roll,
            PoseStack matrix,
            float partialTicks
    ) {
        matrix.pushPose();

        matrix.translate(x, y, z);

        float pitch = entity.getRotationPitch();

        RenderUtils.rotateQ(roll, 0, 1, 0, matrix);
        RenderUtils.rotateQ(pitch, 1, 0, 0, matrix);

        MultiBufferSource.BufferSource buffer = ArcanaRenderBuffers.bufferSource();

        BookRender br = entity.br;
        BookRender last = entity.last_br;

        ensureRuneLocations();

        // The second argument is true for non-abyssal stacks; rows 0 to 3 of the result feed the
        // page, cover, text and circle colours.
        float[][] colors = PlaywrightRenderer.getColorSet(
                entity.getStack(),
                !Playwright.isAbyssal(entity.getStack())
        );

        // Each colour set is stored only while its field is null, so a later change of stack does
        // not recolour an entity that has already rendered.
        if (entity.page_colors == null)
            entity.page_colors = colors[0];

        if (entity.cover_colors == null)
            entity.cover_colors = colors[1];

        if (entity.text_colors == null)
            entity.text_colors = colors[2];

        if (entity.circle_colors == null)
            entity.circle_colors = colors[3];


        // Blends the previous book state toward the current one by partialTicks, so page motion
        // stays smooth between ticks.
        BookRender brr = br.partial(last, partialTicks);

        PlaywrightRenderer.renderBook(
                0, 0, 0, 0, 0, 1, 0.5f, matrix, buffer, brr, entity.page_colors, entity.cover_colors, entity.text_colors
        );

        // The pose is popped before renderCircles because that method applies x, y, z and the
        // angles itself; drawing inside this pose would apply them twice.
        matrix.popPose();

        renderCircles(entity.br, matrix, x, y, z, buffer, roll, pitch, partialTicks, entity.clientTicks, entity.circle_colors);
    }

    public static void ensureRuneLocations() {
        if(rune_loc == null) {
            rune_loc = new ArrayList<Identifier>();
            for(int i = 0; i < 24; i++)
                rune_loc.add(Identifier.fromNamespaceAndPath("selvitec", "textures/entity/runefont/" + i + ".png"));
        }
    }



    public static void renderCircles(
            BookRender br,
            PoseStack matrix,
            double x,
            double y,
            double z,
            MultiBufferSource.BufferSource buffer,
            float roll,
            float pitch,
            float partial,
            long ticks,
            float[] circle_color
    ) {
        //circles

        RenderType circle;

        // Index 0 and true are used here, and unlike the staff beam's circles this type is not
        // wrapped in a cull layer.
        circle = ArcaneCircleRenderType.createBuiltInTextArcaneCircleRenderType(
                        BUILTIN_TEXT_SCOPE,
                        RenderUtils.arcane_circle,
                        0,
                        true
        );

        matrix.pushPose();

        matrix.translate(x, y, z);

        RenderUtils.rotateQ(
                roll, 0, 1, 0, matrix
        );

        // The extra 90° about X turns the flat XZ quad a quarter turn from the book's own pitch.
        RenderUtils.rotateQ(
                pitch+90, 1, 0, 0, matrix
        );

        matrix.scale(0.5f, 0.5f, 0.5f);

        // Offsets here are in half-scale units, so the circle moves 0.2 world units down and back
        // by a quarter of cover_height.
        matrix.translate(0.0, -0.4, -br.cover_height/2.0);

        // Spins 3° per tick, between the previous and current tick: ticks 10 with partial 0.25
        // gives 9.25 × 3 = 27.75°.
        RenderUtils.rotateQ(
                (ticks - (1-partial)) * 3, 0, 1, 0, matrix
        );

        Matrix4f m;

        m = matrix.last().pose();

        VertexConsumer circle_buf = buffer.getBuffer(circle);

        // The quad spans -1 to 1, so after the half scale it is one unit across; 240 on both
        // lightmap axes is full brightness.
        RenderUtils.addPoint(circle_buf, m, -1.0, 0.0, -1.0, circle_color).setUv(0f, 0f).setUv2(240, 240);
        RenderUtils.addPoint(circle_buf, m, -1.0, 0.0, 1.0, circle_color).setUv(0f, 1f).setUv2(240, 240);
        RenderUtils.addPoint(circle_buf, m, 1.0, 0.0, 1.0, circle_color).setUv(1f, 1f).setUv2(240, 240);
        RenderUtils.addPoint(circle_buf, m, 1.0, 0.0, -1.0, circle_color).setUv(1f, 0f).setUv2(240, 240);

        RenderUtils.conditionalBatchEnder(circle, buffer);

        matrix.popPose();
    }
}
