/*
 * Draws two centered copies of the BOUND effect texture on the GUI while the camera entity is a
 * living entity with that effect. The large copy is a square about 1.33 times the scaled screen
 * width. Its alpha comes from RenderUtils.calculateOverlayFade using the effect's remaining
 * duration, and it is skipped once the alpha reaches zero. The small copy is a square one fifth of
 * the screen width, drawn at a fixed half alpha.
 */
package com.selvitec.arcana.render.overlay;

import com.selvitec.arcana.potion.ModEffects;
import com.selvitec.arcana.render.RenderUtils;
import com.selvitec.arcana.util.EffectUtil;
import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class RenderBoundOverlay {
    public static void boundOverlay(GuiGraphicsExtractor graphics)
    {
        Entity e = Minecraft.getInstance().getCameraEntity();
        if(e instanceof LivingEntity && EffectUtil.hasBuff((LivingEntity)e, ModEffects.BOUND.getDelegate()))
        {
            Window sr = Minecraft.getInstance().getWindow();
            float alpha = RenderUtils.calculateOverlayFade(EffectUtil.getEffectDuration((LivingEntity)e, ModEffects.BOUND.getDelegate()),100, 20, 0.07f);
            // Both the vertical position and the size use the width, so the image stays square.
            // Example: a scaled width of 480 gives a 640-pixel square whose left edge is 320 left
            // of center.
            if(alpha > 0.0) RenderUtils.renderTextureOverlay(graphics, "selvitec:textures/mob_effect/bound.png", 255, 255, 255, alpha,
                    sr.getGuiScaledWidth() /2f - sr.getGuiScaledWidth() / 1.5f,
                    sr.getGuiScaledHeight() /2f - sr.getGuiScaledWidth() / 1.5f,
                    sr.getGuiScaledWidth() / .75f,
                    sr.getGuiScaledWidth() / .75f,
                    -999);
            RenderUtils.renderTextureOverlay(graphics, "selvitec:textures/mob_effect/bound.png", 255, 255, 255, 0.5f,
                    sr.getGuiScaledWidth() /2f - sr.getGuiScaledWidth() / 10f,
                    sr.getGuiScaledHeight() /2f - sr.getGuiScaledWidth() / 10f,
                    sr.getGuiScaledWidth() / 5f,
                    sr.getGuiScaledWidth() / 5f,
                    -999);

        }
    }
}
