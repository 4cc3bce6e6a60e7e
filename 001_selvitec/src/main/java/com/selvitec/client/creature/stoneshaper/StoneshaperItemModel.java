/*
 * GeoModel returning three identifiers fixed at construction, ignoring the render state and
 * animatable passed in, so one instance serves every render of its item type; callers in this
 * package pass the model identifier again as the animation identifier.
 */
package com.selvitec.client.creature.stoneshaper;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.model.GeoModel;
import com.geckolib.renderer.base.GeoRenderState;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

/**
 * Fixed binding of an item's model/texture/animation resources, used by the stoneshaper
 * item renderers.
 */
public final class StoneshaperItemModel<T extends Item & GeoAnimatable> extends GeoModel<T> {
    private final Identifier model;
    private final Identifier texture;
    private final Identifier animations;

    /**
     * Each identifier is stored as given and returned unchanged by its matching getter.
     */
    public StoneshaperItemModel(Identifier model, Identifier texture, Identifier animations) {
        this.model = model;
        this.texture = texture;
        this.animations = animations;
    }

    public Identifier getModelResource(GeoRenderState renderState) {
        return model;
    }

    public Identifier getTextureResource(GeoRenderState renderState) {
        return texture;
    }

    @Override
    public Identifier getAnimationResource(T animatable) {
        return animations;
    }
}
