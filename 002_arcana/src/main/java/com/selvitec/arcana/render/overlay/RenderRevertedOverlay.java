/*
 * Draws a full-screen texture overlay while the camera entity has the REVERTED effect.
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

public class RenderRevertedOverlay {
    public static void revertedOverlay(GuiGraphicsExtractor graphics) {
        Entity e = Minecraft.getInstance().getCameraEntity();
        if (e instanceof LivingEntity && EffectUtil.hasBuff((LivingEntity) e, ModEffects.REVERTED.getDelegate())) {
            Window sr = Minecraft.getInstance().getWindow();
            // Alpha comes from the remaining effect duration, and the large image is skipped once
            // it reaches 0.
            float alpha = RenderUtils.calculateOverlayFade(EffectUtil.getEffectDuration((LivingEntity) e, ModEffects.REVERTED.getDelegate()), 100, 20, 0.07f);
            if (alpha > 0) {
                // Both size and offsets are based on the scaled width, so the image stays square
                // and centred. With width 480 it is 640 square at x -80.
                RenderUtils.renderTextureOverlay(graphics, "selvitec:textures/mob_effect/reverted.png", 255, 255, 255, alpha, sr.getGuiScaledWidth()/2f-sr.getGuiScaledWidth()/(1.5f), sr.getGuiScaledHeight()/2f - sr.getGuiScaledWidth()/(1.5f), sr.getGuiScaledWidth()/(0.75f), sr.getGuiScaledWidth()/(0.75f), -999);
            }
            // A smaller square, one fifth of the width (96 at width 480), is drawn at a fixed half
            // alpha for as long as the effect lasts.
            RenderUtils.renderTextureOverlay(graphics, "selvitec:textures/mob_effect/reverted.png", 255, 255, 255, 0.5f, sr.getGuiScaledWidth()/2f-sr.getGuiScaledWidth()/(10f), sr.getGuiScaledHeight()/2f - sr.getGuiScaledWidth()/(10f), sr.getGuiScaledWidth()/(5f), sr.getGuiScaledWidth()/(5f), -999);
        }
    }
}
