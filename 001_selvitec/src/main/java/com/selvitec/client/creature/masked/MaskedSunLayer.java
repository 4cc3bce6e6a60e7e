/*
 * Draws a pulsing, camera-facing sun quad at a masked person's head bone. A renderer calls capture
 * while building the render state; it stores the pulse radius and whether the sun is shown under
 * the two data tickets. The layer's addPerBoneRender then reads the shown ticket, finds and caches
 * the head bone, and hands it SUN_TASK. The task reads the radius, rebuilds the pose so the quad
 * keeps the bone's position and size but turns to the camera, and submits a Writer that emits one
 * full-bright quad. Radii come from a table filled once in the static block, so no frame calls
 * MaskedSun.radius.
 */
package com.selvitec.client.creature.masked;

import com.geckolib.cache.model.BakedGeoModel;
import com.geckolib.cache.model.GeoBone;
import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.renderer.base.GeoRenderState;
import com.geckolib.renderer.base.GeoRenderer;
import com.geckolib.renderer.base.PerBoneRender;
import com.geckolib.renderer.base.RenderPassInfo;
import com.geckolib.renderer.layer.GeoRenderLayer;
import com.selvitec.SelvitecMaxMod;
import com.selvitec.creature.ability.AbilitySection;
import com.selvitec.creature.masked.MaskedAbilities;
import com.selvitec.creature.masked.MaskedPersonEntity;
import com.selvitec.creature.masked.MaskedSun;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.function.BiConsumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;

import org.joml.Matrix4f;

/**
 * Paints a sun disc, billboarded to the camera, at a masked person's head bone. The disc pulses
 * through a fixed set of pre-computed radii and is drawn at full brightness.
 */
final class MaskedSunLayer<T extends MaskedPersonEntity> extends GeoRenderLayer<T, Void, EntityRenderState> {

    /** Whether the sun is drawn this frame. */
    static final DataTicket<Boolean> SHOWN = DataTicket.create("selvitec_masked_sun_shown", Boolean.class);

    /** The full radius of the disc, with the pulse applied. */
    static final DataTicket<Float> RADIUS = DataTicket.create("selvitec_masked_sun_radius", Float.class);

    private static final Identifier TEXTURE = SelvitecMaxMod.id("textures/particle/sun_no_glow.png");

    private static final RenderType SUN = RenderTypes.entityTranslucent(TEXTURE, true);

    private static final String HEAD_BONE = "head";

    /** how many discrete pulse steps the disc has, and how far around the curve they span */
    private static final int STEPS = 16;
    /**
     * The phase wraps once every PERIOD units of tickCount plus partialTick, so one pulse cycle
     * lasts about 1.57 ticks, and the table samples MaskedSun.radius over that same span.
     */
    private static final float PERIOD = (float) (Math.PI / 2);

    /** the pulse, baked to full radii once */
    private static final Float[] RADII = new Float[STEPS];

    /** Scale applied to the baked radii. */
    private static final float DRAW_SCALE = 1.0F;

    static {
        for (int i = 0; i < STEPS; i++) {
            // Entry i samples the curve at i/16 of the period; for example, entry 4 uses
            // MaskedSun.radius(PI/8).
            RADII[i] = MaskedSun.radius(PERIOD * i / STEPS) * DRAW_SCALE;
        }
    }

    /**
     * Looked up on first use and then reused for every frame this layer renders; it stays null,
     * and is looked up again each frame, if the model has no head bone.
     */
    private GeoBone headBone;

    MaskedSunLayer(GeoRenderer<T, Void, EntityRenderState> renderer) {
        super(renderer);
    }

    /** Reads the pulse step and whether the sun is shown off the entity into the render state. */
    static void capture(GeoRenderState state, MaskedPersonEntity person, float partialTick) {
        float phase = person.tickCount + partialTick;
        // Takes the fractional part of phase/PERIOD and scales it to 0..16. For example, a phase
        // of 10.0 gives 10/1.5708 = 6.366, a fraction of 0.366, and 5.86 after scaling, so the
        // step is 5. The mask keeps the index in 0..15 and wraps a fraction that rounds up to 16
        // back to 0; it works only because STEPS is a power of two.
        int step = (int) ((phase / PERIOD - (float) Math.floor(phase / PERIOD)) * STEPS) & (STEPS - 1);
        state.addGeckolibData(RADIUS, RADII[step]);

        boolean teleporting = person.getActiveAbilityType() == MaskedAbilities.TELEPORT;
        // Because of the short-circuit, the active ability's section is read only while the
        // teleport ability is active.
        boolean recovering = teleporting
                && person.getActiveAbility().getCurrentSection().sectionType == AbilitySection.Type.RECOVERY;
        boolean shown = MaskedSun.shown(person.active, person.deathTime, teleporting, recovering)
                && !MaskedSun.sunblocked(person);
        state.addGeckolibData(SHOWN, shown);
    }

    @Override
    public void addPerBoneRender(RenderPassInfo<EntityRenderState> passInfo, BiConsumer<GeoBone, PerBoneRender<EntityRenderState>> boneRenderConsumer) {
        // Boolean.TRUE.equals also treats a missing ticket as hidden, which happens when a
        // renderer never called capture.
        if (!Boolean.TRUE.equals(passInfo.renderState().getGeckolibData(SHOWN))) {
            return;
        }
        if (this.headBone == null) {
            BakedGeoModel model = getDefaultBakedModel(passInfo.renderState());
            this.headBone = model.getBone(HEAD_BONE).orElse(null);
        }
        if (this.headBone != null) {
            boneRenderConsumer.accept(this.headBone, SUN_TASK);
        }
    }

    /**
     * The task holds no state, so one shared instance serves every layer and bone; the per-frame
     * radius travels in the Writer instead.
     */
    private static final PerBoneRender<EntityRenderState> SUN_TASK = new PerBoneRender<>() {
        @Override
        public void submitRenderTask(RenderPassInfo<EntityRenderState> info, GeoBone bone, SubmitNodeCollector collector) {
            Float radius = info.renderState().getGeckolibData(RADIUS);
            // A fresh Writer for each submission gives every submitted quad its own radius instead
            // of one shared mutable field.
            Writer writer = new Writer();
            // If the radius ticket is missing, the first baked radius is used.
            writer.radius = radius == null ? RADII[0] : radius;
            PoseStack stack = info.poseStack();

            // Keep the bone's position and scale, but replace its rotation with the camera's
            Matrix4f at = stack.last().pose();
            float x = at.m30();
            float y = at.m31();
            float z = at.m32();
            // The scale is the length of the matrix's first basis column, which matches the bone's
            // scale only when that scale is uniform.
            float scale = (float) Math.sqrt(at.m00() * at.m00() + at.m01() * at.m01() + at.m02() * at.m02());

            stack.pushPose();
            // Rebuilding the matrix from identity drops the bone's rotation: the quad keeps the
            // bone's translation, takes the camera's orientation so it always faces the viewer,
            // and then takes the bone's scale.
            stack.last().pose().identity().translate(x, y, z).rotate(info.cameraState().orientation).scale(scale);
            // The normal matrix is reset so the fixed (0, 0, 1) normals are not turned by the
            // bone's rotation.
            stack.last().normal().identity();

            collector.submitCustomGeometry(stack, SUN, writer);
            // Popping restores the bone's own pose, so the rewrite above does not leak into
            // anything drawn after this task.
            stack.popPose();
        }
    };

    /**
     * Emits a single square of half-width radius, centred on the pose origin in the XY plane.
     */
    private static final class Writer implements SubmitNodeCollector.CustomGeometryRenderer {
        float radius;

        @Override
        public void render(PoseStack.Pose pose, VertexConsumer vertex) {
            float r = this.radius;
            // The corners run counter-clockwise from the bottom-left, and V is flipped so the
            // texture appears upright. 15728880 is the packed full-bright light value, which
            // matches the class note that the disc is drawn at full brightness.
            vertex.addVertex(pose, -r, -r, 0).setColor(0xFFFFFFFF).setUv(0, 1).setLight(15728880)
                    .setOverlay(OverlayTexture.NO_OVERLAY).setNormal(pose, 0, 0, 1);
            vertex.addVertex(pose, -r, r, 0).setColor(0xFFFFFFFF).setUv(0, 0).setLight(15728880)
                    .setOverlay(OverlayTexture.NO_OVERLAY).setNormal(pose, 0, 0, 1);
            vertex.addVertex(pose, r, r, 0).setColor(0xFFFFFFFF).setUv(1, 0).setLight(15728880)
                    .setOverlay(OverlayTexture.NO_OVERLAY).setNormal(pose, 0, 0, 1);
            vertex.addVertex(pose, r, -r, 0).setColor(0xFFFFFFFF).setUv(1, 1).setLight(15728880)
                    .setOverlay(OverlayTexture.NO_OVERLAY).setNormal(pose, 0, 0, 1);
        }
    }
}
