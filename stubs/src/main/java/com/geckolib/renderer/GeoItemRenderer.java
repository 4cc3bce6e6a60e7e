// Stand-in for GeckoLib's GeoItemRenderer: draws a GeckoLib model for an item stack in a display context.
package com.geckolib.renderer;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.animatable.GeoItem;
import com.geckolib.constant.DataTickets;
import com.geckolib.model.GeoModel;
import com.geckolib.renderer.base.GeoRenderPass;
import com.geckolib.renderer.base.GeoRenderState;
import com.geckolib.renderer.base.GeoRenderer;
import com.geckolib.renderer.layer.GeoRenderLayer;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class GeoItemRenderer<T extends Item & GeoAnimatable> implements GeoRenderer<T, GeoItemRenderer.RenderData, GeoRenderState> {
    protected final GeoModel<T> model;
    protected final List<GeoRenderLayer<T, RenderData, GeoRenderState>> renderLayers = new ArrayList<>();

    public GeoItemRenderer(GeoModel<T> model) {
        this.model = model;
    }

    @Override
    public GeoModel<T> getGeoModel() {
        return model;
    }

    @Override
    public List<GeoRenderLayer<T, RenderData, GeoRenderState>> getRenderLayers() {
        return renderLayers;
    }

    public GeoItemRenderer<T> withRenderLayer(GeoRenderLayer<T, RenderData, GeoRenderState> layer) {
        renderLayers.add(layer);
        return this;
    }

    public GeoItemRenderer<T> withRenderLayer(Function<? super GeoItemRenderer<T>, GeoRenderLayer<T, RenderData, GeoRenderState>> factory) {
        return withRenderLayer(factory.apply(this));
    }

    /** Captures the stack and submits its model, as the game's special item model does. */
    @SuppressWarnings("unchecked")
    public void submit(ItemStack stack, ItemDisplayContext context, PoseStack poseStack, SubmitNodeCollector collector,
                       int packedLight, int packedOverlay, float partialTick) {
        T animatable = (T) stack.getItem();
        GeoRenderState state = new GeoRenderState.Impl();
        RenderData data = new RenderData(stack, context);
        state.addGeckolibData(DataTickets.PACKED_OVERLAY, packedOverlay);
        long id = GeoItem.getId(stack);
        state.addGeckolibData(DataTickets.ANIMATABLE_INSTANCE_ID, id);
        GeoRenderPass.processControllers(animatable, id, animatable.getTick(stack) + partialTick, false);
        captureDefaultRenderState(animatable, data, state, partialTick);
        for (GeoRenderLayer<T, RenderData, GeoRenderState> layer : renderLayers) layer.addRenderData(animatable, data, state, partialTick);
        addRenderData(animatable, data, state, partialTick);
        poseStack.pushPose();
        poseStack.translate(0.5f, 0.51f, 0.5f);
        GeoRenderPass.run(this, state, poseStack, collector, null, packedLight, true);
        poseStack.popPose();
    }

    /** The stack being drawn and how it is shown. */
    public record RenderData(ItemStack itemStack, ItemDisplayContext renderPerspective) {
    }
}
