/*
 * Gives the plain SunmaskEntity its geometry, animations and a fixed plain skin, unlike
 * SunmaskBodyModel, which takes its skin as an argument.
 */
package com.selvitec.client.creature.masked;

import com.geckolib.model.GeoModel;
import com.geckolib.renderer.base.GeoRenderState;
import com.selvitec.SelvitecMaxMod;
import com.selvitec.creature.masked.SunmaskEntity;

import net.minecraft.resources.Identifier;

public final class SunmaskModel extends GeoModel<SunmaskEntity> {

    /**
     * The model and the animation resource use the same identifier.
     */
    private static final Identifier MODEL = SelvitecMaxMod.id("entity/sunmask");
    private static final Identifier TEXTURE = SelvitecMaxMod.id("textures/entity/creature/sunmask.png");

    @Override
    public Identifier getModelResource(GeoRenderState renderState) {
        return MODEL;
    }

    @Override
    public Identifier getTextureResource(GeoRenderState renderState) {
        return TEXTURE;
    }

    @Override
    public Identifier getAnimationResource(SunmaskEntity animatable) {
        return MODEL;
    }
}
