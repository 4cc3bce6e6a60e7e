/*
 * Makes a lectern report that it holds a book when its item is the playwright or the guidebook, on
 * top of whatever vanilla hasBook accepts; any other item falls through to the vanilla check.
 */
package com.selvitec.arcana.mixin;

import com.selvitec.arcana.item.ModItems;

import net.minecraft.world.level.block.entity.LecternBlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LecternBlockEntity.class)
public class MixinLecternBlockEntity {

    @Inject(method = "hasBook", at = @At("HEAD"), cancellable = true)
    private void validBooks(CallbackInfoReturnable<Boolean> cir) {
        LecternBlockEntity current = (LecternBlockEntity) (Object) this;

        if (current.getBook().is(ModItems.playwright.get()) || current.getBook().is(ModItems.guidebook.get())) {
            cir.setReturnValue(true);
        }
    }
}
