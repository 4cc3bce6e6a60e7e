package com.selvitec.client.blade.render;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemEntityRenderer;

/**
 * Draws a dropped blade as any dropped item: its item model, which for a blade is the OBJ icon.
 */
public class SelvitecItemEntityRenderer extends ItemEntityRenderer {

    public SelvitecItemEntityRenderer(EntityRendererProvider.Context context) {
        super(context);
    }
}
