/*
 * Draws a mystic staff beam and its arcane circles: the static renderBeam interpolates the
 * entity's beam, sphere and rotation values by partial tick, then under one pushed pose draws a
 * large circle, a ring of up to six small circles, and a layered beam of spheres and rings. The
 * rotate and unrotate helpers orient the pose between these stages and restore it afterwards.
 * circleRender draws and flushes one textured quad per call. The renderer's own submit only defers
 * to the base class, so drawing happens wherever renderBeam is called.
 */
package com.selvitec.arcana.render.entity;

import com.selvitec.arcana.entity.arcane_circle.MysticStaffBeamArcaneCircleEntity;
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

/**
 * createRenderState returns a fresh DummyEntityRenderState and submit adds nothing to the base
 * class, so the beam relies on renderBeam being called with the live entity.
 */
public class RenderMysticStaffBeamArcaneCircleEntity extends EntityRenderer<MysticStaffBeamArcaneCircleEntity, DummyEntityRenderState> {

    private static final Identifier arcane_circle = Identifier.fromNamespaceAndPath("selvitec", "textures/block/arcane_circle_casting.png");
    private static final Identifier beam = Identifier.fromNamespaceAndPath("selvitec", "textures/block/white.png");
    private static final Identifier beam_start = Identifier.fromNamespaceAndPath("selvitec", "textures/particles/white-circle.png");
    /**
     * Scope string passed with every circle render type that circleRender builds, together with
     * the circle texture and an index.
     */
    private static final String BUILTIN_TEXT_SCOPE = "mystic_staff_beam_arcane_circle_builtin_text";

    public RenderMysticStaffBeamArcaneCircleEntity(EntityRendererProvider.Context renderManager) {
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

    public static void renderBeam(
            MysticStaffBeamArcaneCircleEntity entity,
            double x,
            double y,
            double z,
            PoseStack matrix,
            float partialTicks
    ) {
        // Linear interpolation from last tick's value to the current one: prev 2, current 4 and
        // partialTicks 0.25 give 2.5. Beam size and sphere size are interpolated the same way.
        final float beam_len = entity.prev_beam_len + (entity.getBeamLength() - entity.prev_beam_len)*partialTicks;
        final float beam_size = entity.prev_beam_size + (entity.getBeamSize() - entity.prev_beam_size)*partialTicks;

        final float mini_speed = entity.getRotationSpeed();
        final float mini_roll = entity.getRotationRoll();

        final float sphere_size = entity.prev_sphere_size + (entity.getSphereSize() - entity.prev_sphere_size)*partialTicks;
        // Circle size is not interpolated; it becomes the uniform scale for everything below, so
        // the beam offset and radii are in circle-size units.
        final float size = entity.getCircleSize();

        // Folds the stored previous yaw into 0–360, adding 360 because the modulo keeps the sign;
        // this writes back to the entity.
        entity.yRotO %= 360;
        if (entity.yRotO < 0) entity.yRotO += 360;
        if (entity.yRotO > 360) entity.yRotO -= 360;

        // interpolate yaw along the shorter way round
        float m = entity.getRotationYaw() - entity.yRotO;
        // Wrapping the difference into -180..180 picks the shorter arc: yRotO 350 and target 10
        // give m = -340, wrapped to 20, so at partialTicks 0.5 yaw is 360 rather than 180.
        if(m > 180) m-=360;
        if(m < -180) m+=360;
        float yaw = entity.yRotO + m*partialTicks;
        float pitch = entity.xRotO + (entity.getRotationPitch() - entity.xRotO)*partialTicks;

        matrix.pushPose();
        matrix.translate(x, y, z);

        matrix.scale(size, size, size);

        float[] colors = entity.getColors();

        float outeralpha = 0.3f;
        float beam_y_off = -0.7f;
        // 0xF0 (240) on both lightmap axes is the brightest packed light level, so every part is
        // drawn at full brightness.
        final int lightmapX = 0xF0;
        final int lightmapY = 0xF0;
        final float smallsize = size*0.25f;
        final int smallcircles = 6;

        float r = colors[0];
        float g = colors[1];
        float b = colors[2];
        float a = colors[3];

        // The main circle gets a Y turn by yaw and an X tilt by pitch, because rotate applies its
        // third argument first; unrotate then clears them so the small circles can add their own
        // spin.
        rotate(
                0,
                pitch,
                yaw,
                matrix
        );
        // Index smallcircles + 1, which is 7, gives the main circle a render type separate from
        // the small circles' indices 0 to 5.
        circleRender(
                lightmapX,
                lightmapY,
                r,
                g,
                b,
                a,
                smallcircles + 1,
                matrix
        );
        unrotate(
                0,
                pitch,
                yaw,
                matrix
        );

        // The interpolated mini roll is applied last, about Y, so the small circles revolve within
        // the tilted plane of the main circle.
        rotate(
                entity.prev_mini_roll + partialTicks*(mini_roll - entity.prev_mini_roll),
                pitch,
                yaw,
                matrix
        );

        for(int i = 0; i < smallcircles; i++) {
            // Staggers the small circles two ticks apart: circle i shows once life exceeds 2i and
            // stays while getDying is below dyingticks + 2i, a bound two higher for each later
            // circle.
            if (entity.getDying() < MysticStaffBeamArcaneCircleEntity.dyingticks + i * 2 && entity.getLife() > i*2) {
                // This 60° turn is not undone, so each drawn circle sits one step past the
                // previous drawn one; when all six show, the turns total a full 360°.
                float angle = 360f / smallcircles;
                RenderUtils.rotateQ(
                        angle,
                        0,
                        1,
                        0,
                        matrix
                );
                matrix.translate(0.8f, 0, 0);

                // smallsize/size is always 0.25 and the matching scale below is 4; the 0.8 offset
                // comes before the scale, so it stays in main-circle units.
                matrix.scale(
                        smallsize/size,
                        smallsize/size,
                        smallsize/size
                );

                circleRender(
                        lightmapX, lightmapY, r, g, b, a, i, matrix
                );

                matrix.scale(
                        size/smallsize,
                        size/smallsize,
                        size/smallsize
                );

                // Undoing the scale and the offset in reverse order returns to the circle centre
                // for the next iteration.
                matrix.translate(-0.8f, 0, 0);
            }
        }

        // This angle equals the one passed to rotate above only when prev_mini_roll equals
        // mini_roll minus the rotation speed.
        unrotate(
                (mini_roll - mini_speed) + partialTicks*mini_speed,
                pitch,
                yaw,
                matrix
        );

        // Re-applies the main circle's orientation without spin, so the beam follows its tilt,
        // then shifts 0.7 units down the tilted Y axis.
        rotate(
                0,
                pitch,
                yaw,
                matrix
        );

        matrix.translate(0, beam_y_off, 0);
        // Indices 0 to 3 give the two beam rings and the two spheres separate render types, so
        // each can be flushed on its own below.
        RenderType beamtype1 = ArcaneCircleRenderType.wrapCullLayer(ArcaneCircleRenderType.createBeamRenderType(beam, 0));
        RenderType beamtype2 = ArcaneCircleRenderType.wrapCullLayer(ArcaneCircleRenderType.createBeamRenderType(beam, 1));
        RenderType spheretype1 = ArcaneCircleRenderType.wrapCullLayer(ArcaneCircleRenderType.createSphereRenderType(beam, 2));
        RenderType spheretype2 = ArcaneCircleRenderType.wrapCullLayer(ArcaneCircleRenderType.createSphereRenderType(beam, 3));

        MultiBufferSource.BufferSource buf = ArcanaRenderBuffers.bufferSource();

        // The white core is 0.1 thinner than the coloured shell and is clamped at 0, so a
        // beam_size under 0.1 leaves no core.
        float baseInnerRadius = Math.max(0.0f, beam_size - 0.1f);
        float waverTime = entity.getLife() + partialTicks;
        // Wavering runs only after the beam has lived over 45 ticks and while it is not dying;
        // otherwise innerWaver is exactly 1.
        float waverStrength = (entity.getLife() > 45 && entity.getDying() <= 0) ? 1.0f : 0.0f;
        // Four sines with amplitudes 0.008, 0.006, 0.004 and 0.002 keep the factor within
        // 0.98–1.02, and the entity id shifts their phases so separate beams do not pulse
        // together; with beam_size 0.5 the core radius stays between 0.392 and 0.408.
        float innerWaver =
                1.0f
                        + waverStrength * 0.008f * (float) Math.sin(waverTime * 0.81f + entity.getId() * 1.31f)
                        + waverStrength * 0.006f * (float) Math.sin(waverTime * 2.23f + entity.getId() * 0.43f)
                        + waverStrength * 0.004f * (float) Math.sin(waverTime * 3.79f + entity.getId() * 1.89f)
                        + waverStrength * 0.002f * (float) Math.sin(waverTime * 6.17f + entity.getId() * 0.77f);
        float innerRadius = baseInnerRadius * innerWaver;
        // Only the core ring and core sphere waver; the coloured outer shell keeps the full
        // beam_size.
        float outerRadius = beam_size;
        float innerSphereSize = Math.max(sphere_size - 0.1f, 0.0f) * innerWaver;

        // Near-opaque white core sphere; the coloured 0.3-alpha sphere and ring drawn later
        // enclose it.
        RenderUtils.renderSphere(
                matrix,
                buf,
                innerSphereSize,
                20,
                lightmapX,
                lightmapY,
                1,
                1,
                1,
                0.99f,
                spheretype1
        );

        RenderUtils.renderRing(
                matrix,
                buf,
                0,
                90,
                innerRadius,
                beam_len,
                64,
                lightmapX,
                lightmapY,
                1,
                1,
                1,
                0.99f,
                beamtype1
        );

        RenderUtils.renderRing(
                matrix,
                buf,
                0,
                90,
                outerRadius,
                beam_len,
                64,
                lightmapX,
                lightmapY,
                r,
                g,
                b,
                outeralpha,
                beamtype2
        );

        RenderUtils.renderSphere(
                matrix,
                buf,
                sphere_size,
                20,
                lightmapX,
                lightmapY,
                r,
                g,
                b,
                outeralpha,
                spheretype2
        );

        // The white core batches are flushed before the translucent coloured shells around them.
        buf.endBatch(spheretype1);
        buf.endBatch(beamtype1);
        buf.endBatch(beamtype2);
        buf.endBatch(spheretype2);

        // Pops the single push made at the start, discarding the translate, the scale and the
        // rotation left in place for the beam.
        matrix.popPose();
    }

    /**
     * Applies roll about Y, then pitch about X, then yaw about Y; callers here pass the beam yaw
     * as roll, so the first argument is the spin added last.
     */
    public static void rotate(float yaw, float pitch, float roll, PoseStack matrix) {
        RenderUtils.rotateQ(
                roll,
                0,
                1,
                0,
                matrix
        );

        RenderUtils.rotateQ(
                pitch,
                1,
                0,
                0,
                matrix
        );

        RenderUtils.rotateQ(
                yaw,
                0,
                1,
                0,
                matrix
        );
    }

    /**
     * Applies rotate's three turns negated and in reverse order, so called with the same arguments
     * it cancels rotate.
     */
    public static void unrotate(float yaw, float pitch, float roll, PoseStack matrix) {
        RenderUtils.rotateQ(
                -yaw,
                0,
                1,
                0,
                matrix
        );

        RenderUtils.rotateQ(
                -pitch,
                1,
                0,
                0,
                matrix
        );

        RenderUtils.rotateQ(
                -roll,
                0,
                1,
                0,
                matrix
        );
    }

    /**
     * Draws one arcane circle as a flat quad in the local XZ plane, one unit across and centred on
     * the origin, and flushes its render type at once rather than leaving it queued.
     */
    public static void circleRender(
            int lightmapX, int lightmapY, float r, float g, float b, float a, int index, PoseStack matrix
    ) {

        RenderType type = ArcaneCircleRenderType.wrapCullLayer(
                ArcaneCircleRenderType.createBuiltInTextArcaneCircleRenderType(
                        BUILTIN_TEXT_SCOPE,
                        arcane_circle, index, false));

        VertexConsumer buffer = ArcanaRenderBuffers.bufferSource().getBuffer(type);

        Matrix4f m = matrix.last().pose();

        // Corners go round the square with matching UV corners, so the whole texture maps once
        // onto the quad.
        buffer.addVertex(m, -0.5f, 0, -0.5f).setColor(r, g, b, a).setUv(0, 0).setUv2(lightmapX, lightmapY);
        buffer.addVertex(m, -0.5f, 0, 0.5f).setColor(r, g, b, a).setUv(0, 1).setUv2(lightmapX, lightmapY);
        buffer.addVertex(m, 0.5f, 0, 0.5f).setColor(r, g, b, a).setUv(1, 1).setUv2(lightmapX, lightmapY);
        buffer.addVertex(m, 0.5f, 0, -0.5f).setColor(r, g, b, a).setUv(1, 0).setUv2(lightmapX, lightmapY);

        ArcanaRenderBuffers.bufferSource().endBatch(type);
    }
}
