/*
 * Treats two static fields on BoltRifleModelRenderer as shared state that holds the current owner
 * and context only between the HEAD and RETURN hooks of one update call. Code reading them outside
 * that window sees a null owner and a NONE context.
 */
package com.selvitec.mixin.client;

import com.selvitec.client.rifle.item.BoltRifleModelRenderer;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.item.SpecialModelWrapper;
import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Brackets each special-model {@code update} with the item owner and display context so
 *  {@link BoltRifleModelRenderer} can read them; both are reset when the update returns. */
@Mixin(SpecialModelWrapper.class)
abstract class RifleSpecialModelMixin {

    /**
     * The handler's parameters must match update's parameter list in order for the injection to
     * apply, though only the owner and context are used.
     */
    @Inject(method = "update", at = @At("HEAD"))
    private void selvitec$rifleOwner(ItemStackRenderState state, ItemStack itemStack, ItemModelResolver itemModelResolver,
                                  ItemDisplayContext displayContext, ClientLevel level,
                                  ItemOwner itemOwner, int seed, CallbackInfo ci) {
        BoltRifleModelRenderer.currentOwner = itemOwner;
        BoltRifleModelRenderer.context = displayContext;
    }

    @Inject(method = "update", at = @At("RETURN"))
    private void selvitec$rifleDone(ItemStackRenderState state, ItemStack itemStack, ItemModelResolver itemModelResolver,
                                 ItemDisplayContext displayContext, ClientLevel level,
                                 ItemOwner itemOwner, int seed, CallbackInfo ci) {
        // Context is reset to NONE rather than null, so code that reads it after an update gets a
        // usable enum value.
        BoltRifleModelRenderer.currentOwner = null;
        BoltRifleModelRenderer.context = ItemDisplayContext.NONE;
    }
}
