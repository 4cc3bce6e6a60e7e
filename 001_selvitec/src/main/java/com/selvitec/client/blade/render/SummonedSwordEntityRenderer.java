package com.selvitec.client.blade.render;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

/**
 * Draws a summoned sword as the whole blade, glowing in its summoner's colour, point first.
 */
public class SummonedSwordEntityRenderer extends DriveEntityRenderer {

    public SummonedSwordEntityRenderer(EntityRendererProvider.Context context) {
        super(context, "blade");
    }
}
