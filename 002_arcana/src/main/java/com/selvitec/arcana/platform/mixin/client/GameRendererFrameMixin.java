package com.selvitec.arcana.platform.mixin.client;

import com.selvitec.arcana.platform.event.NeoForge;
import com.selvitec.arcana.platform.event.RenderFrameEvent;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin that fires {@link RenderFrameEvent.Post} at the very end of
 * {@code GameRenderer.render()}, passing the client's current delta tracker.
 */
@Mixin(GameRenderer.class)
abstract class GameRendererFrameMixin {

    /**
     * TAIL runs after the whole frame body, so listeners see a fully rendered frame. render()
     * takes no arguments, so the delta tracker comes from the client instance.
     */
    @Inject(
            method = "render()V",
            at = @At("TAIL")
    )
    private void selvitec$framePost(CallbackInfo ci) {
        NeoForge.EVENT_BUS.post(new RenderFrameEvent.Post(Minecraft.getInstance().getDeltaTracker()));
    }
}
