// Stand-in for GeckoLib's PerBoneRender: a task run at one bone's pose during a render pass.
package com.geckolib.renderer.base;

import com.geckolib.cache.model.GeoBone;
import net.minecraft.client.renderer.SubmitNodeCollector;

@FunctionalInterface
public interface PerBoneRender<R extends GeoRenderState> {
    void submitRenderTask(RenderPassInfo<R> renderPassInfo, GeoBone bone, SubmitNodeCollector collector);
}
