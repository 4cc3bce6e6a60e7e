/*
 * Registers renderer factories for eleven entity types: three slash/drive effects, five
 * summoned-sword variants and three stand/item entities. It also hooks the living-entity layer
 * callback so that every living entity renderer built afterwards gets a lock-on ring layer,
 * whatever its entity type.
 */
package com.selvitec.client.blade.render;

import com.selvitec.blade.entity.BladeEntities;
import com.selvitec.blade.entity.StandEntities;
import com.selvitec.blade.entity.SwordEntities;

import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityRenderLayerRegistrationCallback;

/**
 * Binds the sword/projectile entity renderers.
 */
public final class BladeEntityRenderInit {
    private BladeEntityRenderInit() {}

    /**
     * Call this once during client initialization; a second call would add another layer listener
     * and attach the ring layer twice per renderer.
     */
    public static void init() {
        EntityRendererRegistry.register(BladeEntities.SLASH_EFFECT, SlashEffectEntityRenderer::new);
        EntityRendererRegistry.register(BladeEntities.JUDGEMENT_CUT, JudgementCutEntityRenderer::new);
        EntityRendererRegistry.register(BladeEntities.DRIVE, DriveEntityRenderer::new);

        // All summoned-sword types share one renderer.
        EntityRendererRegistry.register(SwordEntities.SUMMONED_SWORD, SummonedSwordEntityRenderer::new);
        // Each variant still gets its own renderer instance, because the factory runs per entity
        // type.
        EntityRendererRegistry.register(SwordEntities.STORM_SWORDS, SummonedSwordEntityRenderer::new);
        EntityRendererRegistry.register(SwordEntities.SPIRAL_SWORDS, SummonedSwordEntityRenderer::new);
        EntityRendererRegistry.register(SwordEntities.BLISTERING_SWORDS, SummonedSwordEntityRenderer::new);
        EntityRendererRegistry.register(SwordEntities.HEAVY_RAIN_SWORDS, SummonedSwordEntityRenderer::new);

        EntityRendererRegistry.register(StandEntities.SELVITEC_ITEM, SelvitecItemEntityRenderer::new);
        EntityRendererRegistry.register(StandEntities.SELVITEC_STAND, SelvitecStandEntityRenderer::new);
        EntityRendererRegistry.register(StandEntities.PLACE_PREVIEW, PlacePreviewEntityRenderer::new);

        // Adds the lock-on ring layer to every living entity renderer.
        LivingEntityRenderLayerRegistrationCallback.EVENT
                .register((entityType, renderer, helper, context) ->
                        helper.register(LockonRingLayer.create(renderer)));
    }
}
