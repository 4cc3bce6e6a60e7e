/*
 * Reports page changes in the book view screen to PlaywrightClientEffect.bookPageDetection as a
 * page index, from two head injections: one for page-change click events and one for the forward
 * page button.
 */
package com.selvitec.arcana.mixin;

import com.selvitec.arcana.client.PlaywrightClientEffect;

import net.minecraft.client.gui.screens.inventory.BookViewScreen;
import net.minecraft.network.chat.ClickEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(BookViewScreen.class)
public class MixinBookViewScreen {
    @Shadow
    private int currentPage;

    /**
     * Shadow stub: Mixin links calls to the screen's own getNumPages, so this body is never run.
     */
    @Shadow
    private int getNumPages() {
        throw new AssertionError();
    }

    @Inject(method = "handleClickEvent", at = @At("HEAD"))
    public void pageTurn(ClickEvent event, CallbackInfoReturnable<Boolean> cir) {
        // The event's page value is shifted down by one before reporting, so a ChangePage of 3
        // reports 2.
        if (event instanceof ClickEvent.ChangePage changePage) PlaywrightClientEffect.bookPageDetection(changePage.page() - 1);
    }

    @Inject(method = "pageForward", at = @At("HEAD"))
    public void pageForward(CallbackInfo ci) {
        // At HEAD the page has not advanced yet, so the page being turned to is reported. On the
        // last page nothing is reported.
        if (currentPage < getNumPages() - 1)
            PlaywrightClientEffect.bookPageDetection(currentPage + 1);
    }

}
