/*
 * Hands GeckoLib fixed resource identifiers for the chieftain: one model path and one texture
 * path, returned the same whatever the render state or instance.
 */
package com.selvitec.client.creature.sunchieftain;

import com.geckolib.model.GeoModel;
import com.geckolib.renderer.base.GeoRenderState;
import com.selvitec.SelvitecMaxMod;
import com.selvitec.creature.sunchieftain.SunChieftainEntity;

import net.minecraft.resources.Identifier;

public final class SunChieftainModel extends GeoModel<SunChieftainEntity> {

    private static final Identifier MODEL = SelvitecMaxMod.id("entity/sun_chieftain");
    private static final Identifier TEXTURE = SelvitecMaxMod.id("textures/entity/creature/sun_chieftain.png");

    public Identifier getModelResource(GeoRenderState state) {
        return MODEL;
    }

    public Identifier getTextureResource(GeoRenderState state) {
        return TEXTURE;
    }

    /**
     * The animation lookup returns the model's identifier, so both resolve from the single
     * entity/sun_chieftain path.
     */
    @Override
    public Identifier getAnimationResource(SunChieftainEntity animatable) {
        return MODEL;
    }
}
