/*
 * Draws the glimmerwisp creature on the client. Each frame, extractRenderState copies interpolated
 * rotations, animation data and the frozen flag from the entity into a CreatureRenderState. submit
 * then queues up to three passes from that state: the body model with a cutout texture, a second
 * gel-flagged model drawn translucently over it, and a frozen texture pass when needed. Each pass
 * defers posing and drawing to a custom-geometry callback.
 */
package com.selvitec.client.creature.glimmerwisp;

import com.selvitec.SelvitecMaxMod;
import com.selvitec.client.creature.CreatureRenderState;
import com.selvitec.client.creature.frozen.FrozenRendering;
import com.selvitec.creature.frozen.Freezing;
import com.selvitec.creature.glimmerwisp.GlimmerwispEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

public class GlimmerwispRenderer extends EntityRenderer<GlimmerwispEntity, CreatureRenderState> {

    private static final Identifier TEXTURE = SelvitecMaxMod.id("textures/entity/creature/glimmerwisp.png");
    private final GlimmerwispModel model;
    /**
     * Second model instance built with the true flag; it is only ever drawn with the translucent
     * render type, layered over the solid body.
     */
    private final GlimmerwispModel gel;

    public GlimmerwispRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.model = new GlimmerwispModel(false);
        this.gel = new GlimmerwispModel(true);
        this.shadowRadius = 0.6F;
    }

    @Override
    public CreatureRenderState createRenderState() {
        return new CreatureRenderState();
    }

    @Override
    public void extractRenderState(GlimmerwispEntity entity, CreatureRenderState state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        state.bodyRot = Mth.rotLerp(partialTick, entity.yBodyRotO, entity.yBodyRot);
        // Head yaw is stored relative to the body, e.g. body 90 and head 120 give 30.
        state.yRot = Mth.rotLerp(partialTick, entity.yHeadRotO, entity.yHeadRot) - state.bodyRot;
        state.xRot = entity.getXRot(partialTick);
        // Adds partialTick only while dying, so the death animation advances smoothly between
        // ticks and stays 0 otherwise.
        state.deathTime = entity.deathTime > 0 ? entity.deathTime + partialTick : 0;
        state.walkAnimationPos = entity.walkAnimation.position(partialTick);
        state.walkAnimationSpeed = entity.walkAnimation.speed(partialTick);
        // Drives the red tint returned by getOverlayCoords in submit.
        state.hasRedOverlay = entity.hurtTime > 0 || entity.deathTime > 0;
        state.isInvisibleToPlayer = entity.isInvisible();
        // creature data
        state.animation = entity.animation();
        state.animationTick = entity.animationTick();
        state.frame = entity.frame;
        state.partialTick = partialTick;
        // animation state
        state.limbSwing = state.walkAnimationPos;
        state.limbSwingAmount = state.walkAnimationSpeed;
        state.netHeadYaw = state.yRot;
        state.headPitch = state.xRot;
        // entity reference and frozen state
        state.creature = entity;
        state.frozen = Freezing.isFrozen(entity);
    }

    @Override
    protected int getBlockLightLevel(GlimmerwispEntity entity, BlockPos pos) {
        // Full block light makes the creature glow regardless of its surroundings.
        return 15;
    }

    @Override
    public void submit(CreatureRenderState state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        if (!state.isInvisibleToPlayer) {
            poseStack.pushPose();
            poseStack.rotate(Axis.YP.rotationDegrees(180F - state.bodyRot));
            // The negative scale flips the model's coordinate space, and the following translate
            // shifts it so the model sits on the entity's position.
            poseStack.scale(-1.0F, -1.0F, 1.0F);
            poseStack.translate(0.0F, -1.501F, 0.0F);
            int light = state.lightCoords;
            int overlay = LivingEntityRenderer.getOverlayCoords(state, 0.0F);
            // solid body, then translucent gel layer
            submitModel(collector, poseStack, RenderTypes.entityCutout(TEXTURE), this.model, state, light, overlay);
            submitModel(collector, poseStack, RenderTypes.entityTranslucent(TEXTURE), this.gel, state, light, overlay);
            // frozen overlay
            if (state.frozen) {
                // Reuses the body model for the frozen pass, with no overlay, so hurt or death
                // does not tint the frozen layer red.
                submitModel(collector, poseStack, RenderTypes.entityTranslucent(FrozenRendering.TEXTURE), this.model, state, light, OverlayTexture.NO_OVERLAY);
            }
            poseStack.popPose();
        }
        // Runs after popPose, and also for invisible creatures, so the base renderer gets the
        // untransformed pose stack.
        super.submit(state, poseStack, collector, camera);
    }

    private static void submitModel(SubmitNodeCollector collector, PoseStack poseStack, RenderType type, GlimmerwispModel model, CreatureRenderState state, int light, int overlay) {
        // The callback runs later, when the geometry is drawn, so setupAnim is called inside it;
        // this poses the shared model from this state right before each pass draws.
        collector.submitCustomGeometry(poseStack, type, (pose, buffer) -> {
            model.setupAnim(state);
            // renderToBuffer takes a PoseStack, so a fresh one is loaded with the callback's pose
            // and normal matrices.
            PoseStack local = new PoseStack();
            local.last().pose().set(pose.pose());
            local.last().normal().set(pose.normal());
            model.renderToBuffer(local, buffer, light, overlay, -1);
        });
    }
}
