package com.selvitec.client.creature.masked;

import com.geckolib.model.GeoModel;
import com.geckolib.renderer.base.GeoRenderState;
import com.selvitec.SelvitecMaxMod;
import com.selvitec.creature.masked.MaskedPersonEntity;

import net.minecraft.resources.Identifier;

/**
 * The masked person's body, dressed in a given skin. The model and animations are shared, so the
 * skin is the one thing this model takes.
 */
public final class SunmaskBodyModel<T extends MaskedPersonEntity> extends GeoModel<T> {

    /** the plain shell's skin */
    public static final Identifier PLAIN_TEXTURE = SelvitecMaxMod.id("textures/entity/creature/sunmask.png");

    /** the elite's skin */
    public static final Identifier ELITE_TEXTURE = SelvitecMaxMod.id("textures/entity/creature/sunmask_elite.png");

    /**
     * Also returned as the animation resource, so model and animations share one id.
     */
    private static final Identifier MODEL = SelvitecMaxMod.id("entity/sunmask");

    private final Identifier texture;

    /**
     * The texture is fixed per instance, and every render state gets the same skin.
     */
    public SunmaskBodyModel(Identifier texture) {
        this.texture = texture;
    }

    @Override
    public Identifier getModelResource(GeoRenderState renderState) {
        return MODEL;
    }

    @Override
    public Identifier getTextureResource(GeoRenderState renderState) {
        return this.texture;
    }

    @Override
    public Identifier getAnimationResource(T animatable) {
        return MODEL;
    }
}
