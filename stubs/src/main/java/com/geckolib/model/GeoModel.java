// Stand-in for GeckoLib's GeoModel: names the model, texture and animation resources of an animatable.
package com.geckolib.model;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.cache.GeckoLibResources;
import com.geckolib.cache.model.BakedGeoModel;
import com.geckolib.renderer.base.GeoRenderState;
import net.minecraft.resources.Identifier;

public abstract class GeoModel<T extends GeoAnimatable> {
    public abstract Identifier getModelResource(GeoRenderState renderState);

    public abstract Identifier getTextureResource(GeoRenderState renderState);

    public abstract Identifier getAnimationResource(T animatable);

    /**
     * An unloadable model gives the empty missingno model here, whereas GeckoLib throws.
     */
    public BakedGeoModel getBakedModel(Identifier location) {
        return GeckoLibResources.getBakedModels().getModel(location);
    }
}
