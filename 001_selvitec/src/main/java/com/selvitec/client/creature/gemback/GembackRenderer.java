/*
 * Draws the Gemback without a living-entity renderer by submitting custom geometry that a shared
 * model fills in. extractRenderState copies the interpolated rotation, death time, walk values,
 * hurt flag, animation data, frozen flag and texture choice into a per-frame State. submit orients
 * the pose stack and queues a callback that poses the model from that State and renders it. When
 * the State is frozen, the same model is queued a second time with the shared translucent ice
 * texture. super.submit runs after the model passes, whether or not the Gemback is visible.
 */
package com.selvitec.client.creature.gemback;

import com.selvitec.SelvitecMaxMod;
import com.selvitec.client.creature.CreatureRenderState;
import com.selvitec.client.creature.frozen.FrozenRendering;
import com.selvitec.creature.frozen.Freezing;
import com.selvitec.creature.gemback.GembackEntity;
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

/**
 * Renderer for the Gemback: draws its model, plus the shared ice overlay while frozen.
 */
public class GembackRenderer extends EntityRenderer<GembackEntity, GembackRenderer.State> {
    private static final Identifier TEXTURE = SelvitecMaxMod.id("textures/entity/creature/gemback.png");
    /**
     * Chosen per frame from getDeepslate in extractRenderState.
     */
    private static final Identifier TEXTURE_DEEPSLATE = SelvitecMaxMod.id("textures/entity/creature/gemback_deepslate.png");

    private final GembackModel model;

    public GembackRenderer(final EntityRendererProvider.Context context) {
        super(context);
        this.model = new GembackModel();
        this.shadowRadius = 0.6f;
    }

    /** Render state for {@link GembackRenderer}. */
    public static class State extends CreatureRenderState {
        /** Texture for this render: the normal or the deepslate variant. */
        public Identifier texture = TEXTURE;
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(final GembackEntity gemback, final State state, final float partialTick) {
        // The base state is filled first, so the fields set below take precedence over anything it
        // wrote.
        super.extractRenderState(gemback, state, partialTick);

        // Everything the model reads (pose, death time, walk animation) flows through these fields.
        state.bodyRot = Mth.rotLerp(partialTick, gemback.yBodyRotO, gemback.yBodyRot);
        // Head yaw is kept relative to the body, e.g. body 90 and head 120 give yRot 30.
        state.yRot = Mth.rotLerp(partialTick, gemback.yHeadRotO, gemback.yHeadRot) - state.bodyRot;
        state.xRot = gemback.getXRot(partialTick);
        // partialTick is added only while dying, so the death pose advances smoothly between
        // ticks, e.g. tick 5 at 0.4 gives 5.4; a living Gemback stays at 0.
        state.deathTime = gemback.deathTime > 0 ? gemback.deathTime + partialTick : 0.0F;
        state.walkAnimationPos = gemback.walkAnimation.position(partialTick);
        state.walkAnimationSpeed = gemback.walkAnimation.speed(partialTick);
        // Read in submit by getOverlayCoords to tint the model red while hurt or dying.
        state.hasRedOverlay = gemback.hurtTime > 0 || gemback.deathTime > 0;
        state.isInvisibleToPlayer = gemback.isInvisible();
        state.animation = gemback.animation();
        state.animationTick = gemback.animationTick();
        state.frame = gemback.frame;

        // The same walk and head values are repeated under the CreatureRenderState names alongside
        // the vanilla fields.
        state.partialTick = partialTick;
        state.limbSwing = state.walkAnimationPos;
        state.limbSwingAmount = state.walkAnimationSpeed;
        state.netHeadYaw = state.yRot;
        state.headPitch = state.xRot;
        state.creature = gemback;
        // Decides in submit whether the ice pass is queued.
        state.frozen = Freezing.isFrozen(gemback);
        state.texture = gemback.getDeepslate() ? TEXTURE_DEEPSLATE : TEXTURE;
    }

    @Override
    public void submit(
        final State state,
        final PoseStack poseStack,
        final SubmitNodeCollector collector,
        final CameraRenderState camera
    ) {
        // An invisible Gemback skips both model passes, but super.submit below still runs.
        if (!state.isInvisibleToPlayer) {
            poseStack.pushPose();

            // Face the body direction.
            poseStack.rotate(Axis.YP.rotationDegrees(180.0F - state.bodyRot));
            // Flip model space into world orientation.
            poseStack.scale(-1.0F, -1.0F, 1.0F);
            // Standard model offset so the model stands on the ground.
            poseStack.translate(0.0F, -1.501F, 0.0F);

            final int light = state.lightCoords;
            final int overlay = LivingEntityRenderer.getOverlayCoords(state, 0.0f);
            final GembackModel model = this.model;
            // The single model instance is shared by every Gemback this renderer draws, so
            // setupAnim runs inside the deferred callback, right before drawing, to pose it from
            // this state. A fresh PoseStack is seeded with the captured pose and normal matrices
            // because renderToBuffer takes a stack.
            collector.submitCustomGeometry(poseStack, RenderTypes.entityCutout(state.texture), (pose, buffer) -> {
                model.setupAnim(state);

                final PoseStack modelPoseStack = new PoseStack();
                modelPoseStack.last().pose().set(pose.pose());
                modelPoseStack.last().normal().set(pose.normal());
                model.renderToBuffer(modelPoseStack, buffer, light, overlay, -1);
            });

            // A frozen Gemback gets the shared translucent ice overlay over the posed model.
            if (state.frozen) {
                // The model is posed again because other callbacks may have reposed the shared
                // model in between; NO_OVERLAY keeps the hurt tint off the ice.
                collector.submitCustomGeometry(poseStack, RenderTypes.entityTranslucent(FrozenRendering.TEXTURE), (pose, buffer) -> {
                    model.setupAnim(state);

                    final PoseStack coatPoseStack = new PoseStack();
                    coatPoseStack.last().pose().set(pose.pose());
                    coatPoseStack.last().normal().set(pose.normal());
                    model.renderToBuffer(coatPoseStack, buffer, light, OverlayTexture.NO_OVERLAY, -1);
                });
            }

            // Popped before super.submit so the base rendering receives the stack without the body
            // rotation, flip and offset.
            poseStack.popPose();
        }

        super.submit(state, poseStack, collector, camera);
    }
}
