// Stand-in for GeckoLib's AutoGlowingGeoLayer: redraws the model with its "_glowmask" texture at full brightness.
package com.geckolib.renderer.layer.builtin;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.renderer.base.GeoRenderState;
import com.geckolib.renderer.base.GeoRenderer;
import com.geckolib.renderer.base.RenderPassInfo;
import com.geckolib.renderer.layer.GeoRenderLayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;

public class AutoGlowingGeoLayer<T extends GeoAnimatable, O, R extends GeoRenderState> extends GeoRenderLayer<T, O, R> {
    public AutoGlowingGeoLayer(GeoRenderer<T, O, R> renderer) {
        super(renderer);
    }

    protected Identifier getGlowmaskTexture(R renderState) {
        Identifier base = renderer.getTextureLocation(renderState);
        String path = base.getPath();
        int dot = path.lastIndexOf('.');
        return Identifier.fromNamespaceAndPath(base.getNamespace(),
                (dot < 0 ? path : path.substring(0, dot)) + "_glowmask" + (dot < 0 ? "" : path.substring(dot)));
    }

    @Override
    public void submitRenderTask(RenderPassInfo<R> renderPassInfo, SubmitNodeCollector collector) {
        if (!renderPassInfo.willRender()) return;
        renderer.submitRenderTasks(renderPassInfo, collector, RenderTypes.entityTranslucentEmissive(getGlowmaskTexture(renderPassInfo.renderState())));
    }
}
