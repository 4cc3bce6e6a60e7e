/*
 * Returns fixed resources for the stoneshaper entity whatever render state or entity is passed, so
 * every stoneshaper draws with the same geometry, texture and animations.
 */
package com.selvitec.client.creature.stoneshaper;

import com.geckolib.model.GeoModel;
import com.geckolib.renderer.base.GeoRenderState;
import com.selvitec.SelvitecMaxMod;
import com.selvitec.creature.stoneshaper.StoneshaperEntity;

import net.minecraft.resources.Identifier;

/**
 * GeckoLib model for the stoneshaper. The model and animation resources share the same
 * identifier.
 */
public final class StoneshaperModel extends GeoModel<StoneshaperEntity> {
    private static final Identifier MODEL = SelvitecMaxMod.id("entity/stoneshaper");
    /**
     * The texture lives under the creature texture folder, while geometry and animations both use
     * the entity/stoneshaper identifier.
     */
    private static final Identifier TEXTURE =
            SelvitecMaxMod.id("textures/entity/creature/stoneshaper.png");

    public Identifier getModelResource(GeoRenderState renderState) {
        return MODEL;
    }

    public Identifier getTextureResource(GeoRenderState renderState) {
        return TEXTURE;
    }

    @Override
    public Identifier getAnimationResource(StoneshaperEntity entity) {
        // None of the getters reads any state, so they can be called in any order and any number
        // of times.
        return MODEL;
    }
}
