/*
 * Renders the raider with the shared body model in the elite skin, with the mask layer added
 * before the sun layer. During state capture it places the head and fills the sun and mask tickets
 * that those layers read later. At bone-adjust time it applies a MaskedKindBones built with true
 * to the bone snapshots, after the base class's adjustments.
 */
package com.selvitec.client.creature.masked;

import com.geckolib.renderer.base.BoneSnapshots;
import com.geckolib.renderer.base.RenderPassInfo;
import com.selvitec.client.creature.geo.CreatureGeoRenderer;
import com.selvitec.creature.masked.SunmaskRaiderEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;

/**
 * Renders the raider in the elite skin, with the mask and sun layers and its kind's bones.
 */
public class SunmaskRaiderRenderer extends CreatureGeoRenderer<SunmaskRaiderEntity> {

    /**
     * Each renderer owns one instance, built once, and reuses it on every frame.
     */
    private final MaskedKindBones bones = new MaskedKindBones(true);

    public SunmaskRaiderRenderer(EntityRendererProvider.Context context) {
        super(context, new SunmaskBodyModel<>(SunmaskBodyModel.ELITE_TEXTURE));
        this.shadowRadius = 0.6f;
        this.withRenderLayer(new MaskedMaskLayer<>(this));
        this.withRenderLayer(new MaskedSunLayer<>(this));
    }

    @Override
    public void captureDefaultRenderState(SunmaskRaiderEntity animatable, Void relatedObject, EntityRenderState renderState, float partialTick) {
        super.captureDefaultRenderState(animatable, relatedObject, renderState, partialTick);
        MaskedEffects.placeHead(animatable);
        // The sun capture must run on every capture; if it is skipped, the sun layer sees no shown
        // ticket and draws nothing.
        MaskedSunLayer.capture(renderState, animatable, partialTick);
        MaskedMaskLayer.capture(renderState, animatable);
    }

    @Override
    public void adjustModelBonesForRender(RenderPassInfo<EntityRenderState> passInfo, BoneSnapshots snapshots) {
        super.adjustModelBonesForRender(passInfo, snapshots);
        // Runs after super, so these bone changes are the last applied to the snapshots before
        // drawing.
        this.bones.apply(snapshots);
    }
}
