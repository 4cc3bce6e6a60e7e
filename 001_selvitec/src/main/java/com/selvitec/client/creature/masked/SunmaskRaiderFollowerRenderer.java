/*
 * Renders the raider's follower with the shared body model in the plain skin, with the mask layer
 * added before the sun layer. During state capture it places the head, then fills the sun and mask
 * tickets that those layers read back at draw time.
 */
package com.selvitec.client.creature.masked;

import com.selvitec.client.creature.geo.CreatureGeoRenderer;
import com.selvitec.creature.masked.SunmaskRaiderFollower;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;

/**
 * Renders the raider's follower in the plain shell's skin, with the mask and sun layers.
 */
public class SunmaskRaiderFollowerRenderer extends CreatureGeoRenderer<SunmaskRaiderFollower> {

    public SunmaskRaiderFollowerRenderer(EntityRendererProvider.Context context) {
        super(context, new SunmaskBodyModel<>(SunmaskBodyModel.PLAIN_TEXTURE));
        this.shadowRadius = 0.6f;
        this.withRenderLayer(new MaskedMaskLayer<>(this));
        this.withRenderLayer(new MaskedSunLayer<>(this));
    }

    @Override
    public void captureDefaultRenderState(SunmaskRaiderFollower animatable, Void relatedObject, EntityRenderState renderState, float partialTick) {
        // super runs first, so the base render state is filled before the layer tickets are added
        // to it.
        super.captureDefaultRenderState(animatable, relatedObject, renderState, partialTick);
        MaskedEffects.placeHead(animatable);
        // partialTick is passed through so the pulse step follows the interpolated phase rather
        // than whole ticks.
        MaskedSunLayer.capture(renderState, animatable, partialTick);
        MaskedMaskLayer.capture(renderState, animatable);
    }

}
