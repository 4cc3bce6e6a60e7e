/*
 * Renders the Snaremaw sprout from the shared CreatureRenderState. extractRenderState takes
 * interpolated body and head rotation, walk and death progress, animation data and frozen status
 * from the entity. submit moves the pose stack into model space and queues a callback that poses
 * the sprout model and writes its vertices. A frozen sprout gets a second, translucent frost pass
 * over the same shape.
 */
package com.selvitec.client.creature.snaremaw;

import com.selvitec.SelvitecMaxMod;
import com.selvitec.client.creature.CreatureRenderState;
import com.selvitec.client.creature.frozen.FrozenRendering;
import com.selvitec.creature.frozen.Freezing;
import com.selvitec.creature.snaremaw.SnaremawSproutEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

public class SnaremawSproutRenderer extends EntityRenderer<SnaremawSproutEntity, CreatureRenderState> {
    private static final Identifier TEXTURE = SelvitecMaxMod.id("textures/entity/creature/snaremaw_sprout.png");

    private final SnaremawSproutModel model = new SnaremawSproutModel();

    public SnaremawSproutRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        // With a zero radius the sprout casts no shadow.
        this.shadowRadius = 0f;
    }

    @Override
    public CreatureRenderState createRenderState() {
        return new CreatureRenderState();
    }

    @Override
    public void extractRenderState(SnaremawSproutEntity entity, CreatureRenderState state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        state.bodyRot = Mth.rotLerp(partialTick, entity.yBodyRotO, entity.yBodyRot);
        // Head yaw is kept relative to the body, so a head at 45 and a body at 30 degrees give 15.
        state.yRot = Mth.rotLerp(partialTick, entity.yHeadRotO, entity.yHeadRot) - state.bodyRot;
        state.xRot = entity.getXRot(partialTick);
        // Zero while alive; once dying, a deathTime of 3 at partialTick 0.5 becomes 3.5.
        state.deathTime = entity.deathTime > 0 ? (float)entity.deathTime + partialTick : 0;
        state.walkAnimationPos = entity.walkAnimation.position(partialTick);
        state.walkAnimationSpeed = entity.walkAnimation.speed(partialTick);
        state.hasRedOverlay = entity.hurtTime > 0 || entity.deathTime > 0;
        state.isInvisibleToPlayer = entity.isInvisible();
        state.animation = entity.animation();
        state.animationTick = entity.animationTick();
        state.frame = entity.frame;
        state.partialTick = partialTick;
        // The limb and head fields copy values set a few lines above, giving the model both sets
        // of names.
        state.limbSwing = state.walkAnimationPos;
        state.limbSwingAmount = state.walkAnimationSpeed;
        state.netHeadYaw = state.yRot;
        state.headPitch = state.xRot;
        state.creature = entity;
        state.frozen = Freezing.isFrozen(entity);
    }

    @Override
    public void submit(CreatureRenderState state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        if (!state.isInvisibleToPlayer) {
            poseStack.pushPose();
            // Example: a bodyRot of 90 gives a 90 degree turn. The flip makes model Y point down,
            // so the -1.501 shift raises the model origin 1.501 blocks above the entity position.
            poseStack.rotate(Axis.YP.rotationDegrees(180f - state.bodyRot));
            poseStack.scale(-1f, -1f, 1f);
            poseStack.translate(0f, -1.501f, 0f);

            int light = state.lightCoords;
            // The overlay carries the red hurt tint when hasRedOverlay is set; passing 0 adds no
            // white flash.
            int overlay = LivingEntityRenderer.getOverlayCoords(state, 0f);

            SnaremawSproutModel model1 = model;
            collector.submitCustomGeometry(poseStack, RenderTypes.entityCutout(TEXTURE), (cPose, buffer) -> {
                // Posing happens in the callback, just before drawing, using the state captured at
                // submission.
                model1.setupAnim(state);
                PoseStack pose = new PoseStack();
                pose.last().pose().set(cPose.pose());
                pose.last().normal().set(cPose.normal());
                model1.renderToBuffer(pose, buffer, light, overlay, -1);
            });

            if (state.frozen) {
                // Draws the same geometry again with the frost texture and no overlay, so the ice
                // layer is never tinted red.
                collector.submitCustomGeometry(poseStack, RenderTypes.entityTranslucent(FrozenRendering.TEXTURE), (cPose, buffer) -> {
                    model1.setupAnim(state);
                    PoseStack pose = new PoseStack();
                    pose.last().pose().set(cPose.pose());
                    pose.last().normal().set(cPose.normal());
                    model1.renderToBuffer(pose, buffer, light, OverlayTexture.NO_OVERLAY, -1);
                });
            }

            poseStack.popPose();
        }
        // Runs outside the invisibility check, so the base renderer still submits its own parts
        // when the sprout itself is hidden.
        super.submit(state, poseStack, collector, camera);
    }
}
