/*
 * Lets code read and overwrite the renderer's boss-overlay world darkening, plus its O
 * counterpart, which only has a setter.
 */
package com.selvitec.mixin.client;

import net.minecraft.client.renderer.GameRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes {@code GameRenderer.bossOverlayWorldDarkening} / {@code bossOverlayWorldDarkeningO}. */
@Mixin(GameRenderer.class)
public interface GameRendererAccessor {
     @Accessor("bossOverlayWorldDarkening")
     float selvitec$getBossOverlayWorldDarkening();

     /**
      * Same field as the getter above; Mixin tells getter and setter apart by their signatures.
      */
     @Accessor("bossOverlayWorldDarkening")
     void selvitec$setBossOverlayWorldDarkening(float value);

     @Accessor("bossOverlayWorldDarkeningO")
     void selvitec$setBossOverlayWorldDarkeningO(float value);
}
