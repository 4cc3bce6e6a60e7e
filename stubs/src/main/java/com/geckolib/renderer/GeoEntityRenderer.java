// Stand-in for GeckoLib's GeoEntityRenderer: an entity renderer that draws a GeckoLib model with its layers.
package com.geckolib.renderer;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.constant.DataTickets;
import com.geckolib.model.GeoModel;
import com.geckolib.renderer.base.GeoRenderPass;
import com.geckolib.renderer.base.GeoRenderState;
import com.geckolib.renderer.base.GeoRenderer;
import com.geckolib.renderer.layer.GeoRenderLayer;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class GeoEntityRenderer<T extends Entity & GeoAnimatable, R extends EntityRenderState & GeoRenderState>
        extends EntityRenderer<T, R> implements GeoRenderer<T, Void, R> {
    protected final GeoModel<T> model;
    protected final List<GeoRenderLayer<T, Void, R>> renderLayers = new ArrayList<>();

    public GeoEntityRenderer(EntityRendererProvider.Context context, GeoModel<T> model) {
        super(context);
        this.model = model;
    }

    @Override
    public GeoModel<T> getGeoModel() {
        return model;
    }

    @Override
    public List<GeoRenderLayer<T, Void, R>> getRenderLayers() {
        return renderLayers;
    }

    public GeoEntityRenderer<T, R> withRenderLayer(GeoRenderLayer<T, Void, R> layer) {
        renderLayers.add(layer);
        return this;
    }

    public GeoEntityRenderer<T, R> withRenderLayer(Function<? super GeoEntityRenderer<T, R>, GeoRenderLayer<T, Void, R>> factory) {
        return withRenderLayer(factory.apply(this));
    }

    @Override
    @SuppressWarnings("unchecked")
    public R createRenderState() {
        return (R) new EntityRenderState();
    }

    @Override
    public void extractRenderState(T entity, R state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        float yaw = entity instanceof LivingEntity living
                ? Mth.rotLerp(partialTick, living.yBodyRotO, living.yBodyRot)
                : Mth.rotLerp(partialTick, entity.yRotO, entity.getYRot());
        state.addGeckolibData(DataTickets.ENTITY_BODY_YAW, calculateYRot(entity, yaw, partialTick));
        state.addGeckolibData(DataTickets.ENTITY_PITCH, Mth.lerp(partialTick, entity.xRotO, entity.getXRot()));
        boolean moving = entity.getDeltaMovement().horizontalDistanceSqr() > 1.0E-6;
        state.addGeckolibData(DataTickets.IS_MOVING, moving);
        state.addGeckolibData(DataTickets.ANIMATABLE_INSTANCE_ID, (long) entity.getId());
        GeoRenderPass.processControllers(entity, entity.getId(), entity.getTick(entity) + partialTick, moving);
        captureDefaultRenderState(entity, null, state, partialTick);
        for (GeoRenderLayer<T, Void, R> layer : renderLayers) layer.addRenderData(entity, null, state, partialTick);
        addRenderData(entity, null, state, partialTick);
    }

    /** The yaw the model is turned by; the body yaw unless a renderer says otherwise. */
    protected float calculateYRot(T entity, float yaw, float partialTick) {
        return yaw;
    }

    public boolean shouldRender(T entity, Frustum frustum, double camX, double camY, double camZ, float partialTick) {
        return super.shouldRender(entity, frustum, camX, camY, camZ);
    }

    @Override
    public void submit(R state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        poseStack.pushPose();
        float yaw = state.getOrDefaultGeckolibData(DataTickets.ENTITY_BODY_YAW, 0f);
        // This stub turns the model by the body yaw alone. GeckoLib's entity renderer also tilts
        // dying, sleeping and upside-down living entities at this step.
        poseStack.mulPose(Axis.YP.rotationDegrees(180f - yaw));
        GeoRenderPass.run(this, state, poseStack, collector, camera, state.lightCoords, !state.isInvisible);
        poseStack.popPose();
        super.submit(state, poseStack, collector, camera);
    }
}
