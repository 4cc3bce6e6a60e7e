package com.selvitec.client.blade.render;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

/**
 * Draws a judgement cut like a slash, smaller, its edge turning through the sphere again and again.
 */
public class JudgementCutEntityRenderer extends SlashEffectEntityRenderer {

    public JudgementCutEntityRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    protected float scale() {
        return 2.5F;
    }
}
