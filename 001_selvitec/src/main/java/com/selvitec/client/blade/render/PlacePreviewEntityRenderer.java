package com.selvitec.client.blade.render;

import com.selvitec.blade.entity.PlacePreviewEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemFrameRenderer;

/**
 * Draws the placement preview like an item frame showing the blade it holds.
 */
public class PlacePreviewEntityRenderer extends ItemFrameRenderer<PlacePreviewEntity> {

    public PlacePreviewEntityRenderer(EntityRendererProvider.Context context) {
        super(context);
    }
}
