// Stand-in for Minecraft's LivingEntityRenderer: poses a living entity's model from its state and submits it with the renderer's texture and tint.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

public abstract class LivingEntityRenderer<T extends LivingEntity, S extends LivingEntityRenderState, M extends EntityModel<? super S>>
        extends EntityRenderer<T, S> implements RenderLayerParent<S, M> {
    protected M model;
    protected final java.util.List<net.minecraft.client.renderer.entity.layers.RenderLayer<S, M>> layers = new java.util.ArrayList<>();

    protected LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.model = model;
        this.shadowRadius = shadowRadius;
    }

    @Override
    public M getModel() {
        return model;
    }

    public final boolean addLayer(net.minecraft.client.renderer.entity.layers.RenderLayer<S, M> layer) {
        return layers.add(layer);
    }

    public abstract Identifier getTextureLocation(S state);

    /** ARGB the model is multiplied with; white leaves it as it is. */
    protected int getModelTint(S state) {
        return -1;
    }

    @Override
    public void extractRenderState(T entity, S state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        state.bodyRot = entity.yBodyRot;
        state.yRot = Mth.wrapDegrees(entity.yHeadRot - entity.yBodyRot);
        state.xRot = entity.getXRot();
        state.scale = entity.getScale();
        state.isInWater = entity.isInWater();
        state.hasRedOverlay = entity.hurtTime > 0 || entity.deathTime > 0;
        state.deathTime = entity.deathTime > 0 ? entity.deathTime + partialTick : 0;
        state.pose = entity.getPose();
        state.isInvisibleToPlayer = entity.isInvisible();
        state.isPassenger = entity.isPassenger();
    }

    /** Poses the model and submits it once, turned by the body's yaw and flipped as the game's models are. */
    @Override
    public void submit(S state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        poseStack.pushPose();
        poseStack.scale(state.scale, state.scale, state.scale);
        poseStack.mulPose(com.mojang.math.Axis.YP.rotationDegrees(180.0F - state.bodyRot));
        poseStack.scale(-1.0F, -1.0F, 1.0F);
        poseStack.translate(0.0F, -1.501F, 0.0F);
        model.setupAnim(state);
        RenderType type = model.renderType(getTextureLocation(state));
        collector.submitModel(model, state, poseStack, type, state.lightCoords,
                getOverlayCoords(state, 0), getModelTint(state), null, state.outlineColor);
        // Layers draw in the model's pose, after the model.
        for (net.minecraft.client.renderer.entity.layers.RenderLayer<S, M> layer : layers) {
            layer.submit(poseStack, collector, state.lightCoords, state, state.yRot, state.xRot);
        }
        poseStack.popPose();
        super.submit(state, poseStack, collector, camera);
    }

    /** The overlay: the hurt flash while hurt or dying, and the white flash. */
    public static int getOverlayCoords(LivingEntityRenderState state, float whiteOverlayProgress) {
        return OverlayTexture.pack(OverlayTexture.u(whiteOverlayProgress), OverlayTexture.v(state.hasRedOverlay));
    }
}
