/*
 * Gives GeckoLib fixed resource identifiers for the cragling. Each getter ignores its argument and
 * returns a constant, so every cragling shares one model, one animation set and one texture. Model
 * and animations use the same id, so which getter returns it decides how it is read.
 */
package com.selvitec.client.creature.cragling;

import com.geckolib.model.GeoModel;
import com.geckolib.renderer.base.GeoRenderState;
import com.selvitec.SelvitecMaxMod;
import com.selvitec.creature.cragling.CraglingEntity;

import net.minecraft.resources.Identifier;

/**
 * Model, texture and animation resources for the cragling.
 */
public final class CraglingModel extends GeoModel<CraglingEntity>
{
    private static final Identifier MODEL = SelvitecMaxMod.id("entity/cragling");
    private static final Identifier ANIMATIONS = SelvitecMaxMod.id("entity/cragling");
    private static final Identifier TEXTURE = SelvitecMaxMod.id("textures/entity/creature/cragling.png");

    public Identifier getModelResource(GeoRenderState renderState)
    {
        return MODEL;
    }

    public Identifier getTextureResource(GeoRenderState renderState)
    {
        return TEXTURE;
    }

    @Override
    public Identifier getAnimationResource(CraglingEntity animatable)
    {
        return ANIMATIONS;
    }
}
