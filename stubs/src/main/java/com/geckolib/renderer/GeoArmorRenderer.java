// Stand-in for GeckoLib's GeoArmorRenderer: draws a GeckoLib model for a worn armour piece on a humanoid.
package com.geckolib.renderer;

import com.geckolib.animatable.GeoItem;
import com.geckolib.constant.DataTickets;
import com.geckolib.model.GeoModel;
import com.geckolib.renderer.base.GeoRenderPass;
import com.geckolib.renderer.base.GeoRenderState;
import com.geckolib.renderer.base.GeoRenderer;
import com.geckolib.renderer.layer.GeoRenderLayer;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class GeoArmorRenderer<T extends Item & GeoItem, R extends HumanoidRenderState & GeoRenderState>
        implements GeoRenderer<T, GeoArmorRenderer.RenderData, R> {
    protected final GeoModel<T> model;
    protected final List<GeoRenderLayer<T, RenderData, R>> renderLayers = new ArrayList<>();

    public GeoArmorRenderer(GeoModel<T> model) {
        this.model = model;
    }

    @Override
    public GeoModel<T> getGeoModel() {
        return model;
    }

    @Override
    public List<GeoRenderLayer<T, RenderData, R>> getRenderLayers() {
        return renderLayers;
    }

    public GeoArmorRenderer<T, R> withRenderLayer(GeoRenderLayer<T, RenderData, R> layer) {
        renderLayers.add(layer);
        return this;
    }

    public GeoArmorRenderer<T, R> withRenderLayer(Function<? super GeoArmorRenderer<T, R>, GeoRenderLayer<T, RenderData, R>> factory) {
        return withRenderLayer(factory.apply(this));
    }

    /** Captures the worn stack into the wearer's state and submits the model. */
    @SuppressWarnings("unchecked")
    public void submit(ItemStack stack, EquipmentSlot slot, R state, PoseStack poseStack, SubmitNodeCollector collector,
                       int packedLight, float partialTick) {
        T animatable = (T) stack.getItem();
        RenderData data = new RenderData(stack, slot);
        long id = GeoItem.getId(stack);
        state.addGeckolibData(DataTickets.ANIMATABLE_INSTANCE_ID, id);
        GeoRenderPass.processControllers(animatable, id, state.ageInTicks, false);
        captureDefaultRenderState(animatable, data, state, partialTick);
        for (GeoRenderLayer<T, RenderData, R> layer : renderLayers) layer.addRenderData(animatable, data, state, partialTick);
        addRenderData(animatable, data, state, partialTick);
        // Bones are not aligned to the wearer's head, body, arm or leg parts before this pass,
        // unlike GeckoLib's armour renderer, which positions its armour bones from the humanoid
        // model.
        GeoRenderPass.run(this, state, poseStack, collector, null, packedLight, !state.isInvisible);
    }

    /** The worn stack and its slot. */
    public record RenderData(ItemStack itemStack, EquipmentSlot slot) {
    }
}
