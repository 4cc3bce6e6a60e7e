/*
 * Draws the ice ball projectile as a translucent custom model. extractRenderState copies the
 * interpolated yaw and a fractional age from the entity into a State. submit turns the pose stack
 * by that yaw and lowers it half a block. It then hands the collector a callback that poses the
 * model by age and writes its vertices.
 */
package com.selvitec.client.creature.rimefang;

import com.selvitec.SelvitecMaxMod;
import com.selvitec.creature.rimefang.IceBallEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

public class IceBallRenderer extends EntityRenderer<IceBallEntity, IceBallRenderer.State> {
    private static final Identifier TEXTURE = SelvitecMaxMod.id("textures/entity/creature/ice_ball.png");

    private final IceBallModel model = new IceBallModel();

    public IceBallRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    /**
     * Per-frame snapshot read by submit: yaw is in degrees, and age is in ticks including the
     * partial tick.
     */
    public static class State extends EntityRenderState {
        public float yaw;
        public float age;
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(IceBallEntity entity, State state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        // Blends last tick's yaw with the current one, so at partialTick 0.5 between 80 and 90
        // degrees the yaw is 85.
        state.yaw = Mth.lerp(partialTick, entity.yRotO, entity.getYRot());
        // Example: a tickCount of 40 at partialTick 0.25 gives an age of 40.25, so the animation
        // advances smoothly between ticks.
        state.age = (float) entity.tickCount + partialTick;
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        poseStack.pushPose();
        // Converts degrees to radians and turns about negative Y; a yaw of 90 becomes a turn of
        // PI/2.
        poseStack.rotate(Axis.YN.rotation(state.yaw * (float) Math.PI / 180.0F));

        poseStack.translate(0.0f, -0.5f, 0.0f);

        int light = state.lightCoords;

        // The callback captures these local copies, so it draws with the light and age fixed at
        // submission.
        IceBallModel model1 = model;
        float age = state.age;
        collector.submitCustomGeometry(poseStack, RenderTypes.entityTranslucent(TEXTURE),
                (pose, buffer) -> {
                    model1.setupAnim(age);
                    // Rebuilds a PoseStack from the pose the collector passes in, because
                    // renderToBuffer takes a stack; the color -1 is opaque white, so the texture
                    // is not tinted.
                    PoseStack posestack = new PoseStack();
                    posestack.last().pose().set(pose.pose());
                    posestack.last().normal().set(pose.normal());
                    model1.renderToBuffer(posestack, buffer, light, OverlayTexture.NO_OVERLAY, -1);
                }

        );
        poseStack.popPose();
        super.submit(state, poseStack, collector, camera);
    }
}
