package com.selvitec.client.creature.stoneshaper;

import com.geckolib.model.GeoModel;
import com.geckolib.renderer.GeoArmorRenderer;
import com.selvitec.creature.stoneshaper.StoneshaperArmorItem;

import net.minecraft.client.renderer.entity.state.HumanoidRenderState;

/**
 * Worn stoneshaper armour renderer: a plain {@link GeoArmorRenderer} bound to
 * {@link StoneshaperArmorItem}.
 */
public final class StoneshaperArmorRenderer extends GeoArmorRenderer<StoneshaperArmorItem, HumanoidRenderState> {
    /**
     * No bone overrides: the worn armour draws from the given model with the base GeckoLib
     * behaviour.
     */
    public StoneshaperArmorRenderer(GeoModel<StoneshaperArmorItem> model) {
        super(model);
    }
}
