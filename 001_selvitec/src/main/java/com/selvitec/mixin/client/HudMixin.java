package com.selvitec.mixin.client;

import com.selvitec.client.cinematic.CutsceneDirector;
import com.selvitec.client.fx.FxManager;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.Hud;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Cinematic HUD: runs <em>before</em> {@code Hud.extractRenderState}; while the cutscene hides the
 * HUD, the normal pass is cancelled and only the film overlay and cutscene HUD are drawn.
 */
@Mixin(Hud.class)
abstract class HudMixin {

    @Inject(method = "extractRenderState(Lnet/minecraft/client/gui/GuiGraphicsExtractor;Lnet/minecraft/client/DeltaTracker;)V",
            at = @At("HEAD"), cancellable = true)
    private void selvitec$film(GuiGraphicsExtractor graphics, DeltaTracker dt, CallbackInfo ci) {
        // When the cutscene does not hide the HUD, vanilla rendering runs unchanged.
        if (!CutsceneDirector.hideHud()) return;
        // Keep the GUI render state's hud-hidden flag in sync with the HUD.
        Minecraft.getInstance().gameRenderer.gameRenderState().guiRenderState.isHudHidden = ((Hud) (Object) this).isHidden();
        float partial = dt.getGameTimeDeltaPartialTick(true);
        // The film overlay is drawn before the cutscene HUD, so the HUD sits on top of it.
        FxManager.renderFilmHud(graphics, partial);
        CutsceneDirector.renderHud(graphics, partial);
        // Cancelling skips the whole vanilla HUD pass, so nothing from it is drawn this frame.
        ci.cancel();
    }
}
