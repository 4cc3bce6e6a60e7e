/*
 * Supplies GeckoLib with the duskprowler's geometry, animation and texture locations. Geometry and
 * animations share one path. The texture switches to the howler variant when the render state
 * carries a true HOWLER flag, which DuskprowlerRenderer sets on each capture.
 */
package com.selvitec.client.creature.duskprowler;

import com.geckolib.model.GeoModel;
import com.geckolib.renderer.base.GeoRenderState;
import com.selvitec.SelvitecMaxMod;
import com.selvitec.creature.duskprowler.AbstractDuskprowler;

import net.minecraft.resources.Identifier;

public final class DuskprowlerModel extends GeoModel<AbstractDuskprowler> {
    private static final Identifier MODEL = SelvitecMaxMod.id("entity/duskprowler");
    private static final Identifier ANIMATIONS = SelvitecMaxMod.id("entity/duskprowler");
    static final Identifier TEXTURE = SelvitecMaxMod.id("textures/entity/creature/duskprowler.png");
    static final Identifier HOWLER_TEXTURE = SelvitecMaxMod.id("textures/entity/creature/duskprowler_howler.png");

    public Identifier getModelResource(GeoRenderState state) {
        return this.MODEL;
    }

    public Identifier getTextureResource(GeoRenderState state) {
        // A missing HOWLER entry reads as null, which Boolean.TRUE.equals treats as false, so the
        // regular texture is used.
        return Boolean.TRUE.equals(state.getGeckolibData(DuskprowlerRenderer.HOWLER)) ? HOWLER_TEXTURE : TEXTURE;
    }

    @Override
    public Identifier getAnimationResource(AbstractDuskprowler animatable) {
        return this.ANIMATIONS;
    }
}
