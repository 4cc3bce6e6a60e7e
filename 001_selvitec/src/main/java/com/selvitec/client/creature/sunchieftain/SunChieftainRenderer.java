/*
 * Draws the chieftain through the shared creature GeckoLib renderer, which is built around a new
 * SunChieftainModel.
 */
package com.selvitec.client.creature.sunchieftain;

import com.selvitec.client.creature.geo.CreatureGeoRenderer;
import com.selvitec.creature.sunchieftain.SunChieftainEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

public class SunChieftainRenderer extends CreatureGeoRenderer<SunChieftainEntity> {

    public SunChieftainRenderer(EntityRendererProvider.Context context) {
        super(context, new SunChieftainModel());
        // The ground shadow has a radius of 0.9 blocks.
        shadowRadius = 0.9f;
    }
}
