// Stand-in for GeckoLib's GeoRenderLayer: an extra layer of a GeckoLib renderer (data capture, a pass task, per-bone tasks).
package com.geckolib.renderer.layer;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.cache.model.BakedGeoModel;
import com.geckolib.cache.model.GeoBone;
import com.geckolib.model.GeoModel;
import com.geckolib.renderer.base.GeoRenderState;
import com.geckolib.renderer.base.GeoRenderer;
import com.geckolib.renderer.base.PerBoneRender;
import com.geckolib.renderer.base.RenderPassInfo;
import net.minecraft.client.renderer.SubmitNodeCollector;

import java.util.function.BiConsumer;

public abstract class GeoRenderLayer<T extends GeoAnimatable, O, R extends GeoRenderState> {
    protected final GeoRenderer<T, O, R> renderer;

    public GeoRenderLayer(GeoRenderer<T, O, R> renderer) {
        this.renderer = renderer;
    }

    public GeoRenderer<T, O, R> getRenderer() {
        return renderer;
    }

    public GeoModel<T> getGeoModel() {
        return renderer.getGeoModel();
    }

    protected BakedGeoModel getDefaultBakedModel(R renderState) {
        GeoModel<T> model = getGeoModel();
        return model.getBakedModel(model.getModelResource(renderState));
    }

    public void addRenderData(T animatable, O relatedObject, R renderState, float partialTick) {
    }

    public void submitRenderTask(RenderPassInfo<R> renderPassInfo, SubmitNodeCollector collector) {
    }

    public void addPerBoneRender(RenderPassInfo<R> renderPassInfo, BiConsumer<GeoBone, PerBoneRender<R>> perBoneRenderConsumer) {
    }
}
