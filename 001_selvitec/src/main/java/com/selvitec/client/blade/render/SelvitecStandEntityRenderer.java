package com.selvitec.client.blade.render;

import com.selvitec.blade.entity.SelvitecStandEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemFrameRenderer;

/**
 * Draws a blade stand like an item frame showing its blade.
 */
public class SelvitecStandEntityRenderer extends ItemFrameRenderer<SelvitecStandEntity> {

    public SelvitecStandEntityRenderer(EntityRendererProvider.Context context) {
        super(context);
    }
}
