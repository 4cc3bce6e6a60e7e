/*
 * Hooks the advancements screen so a click it leaves unhandled reaches AdvancementsRecipeView
 * along with the selected tab's widgets and scroll offsets, and so the view gets its extract call
 * after every render pass. Both hooks read the screen's width and height on each call, so the view
 * always works against the current screen size.
 */
package com.selvitec.mixin.client;

import com.selvitec.client.blade.AdvancementsRecipeView;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.advancements.AdvancementTab;
import net.minecraft.client.gui.screens.advancements.AdvancementsScreen;
import net.minecraft.client.input.MouseButtonEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Click dispatch for the in-game {@link AdvancementsRecipeView} overlay: clicks the advancements
 * screen did not consume are passed on with the selected tab's widgets and scroll offsets.
 */
@Mixin(AdvancementsScreen.class)
abstract class AdvancementsScreenClickMixin {

    @Shadow
    private AdvancementTab selectedTab;

    @Inject(method = "mouseClicked(Lnet/minecraft/client/input/MouseButtonEvent;Z)Z", at = @At("RETURN"))
    private void selvitec$recipeOnClick(MouseButtonEvent event, boolean doubleClick, CallbackInfoReturnable<Boolean> cir) {
        // A true return means vanilla already used the click, so the view never sees it; with no
        // selected tab there are no widgets to hit-test.
        if (cir.getReturnValue() || selectedTab == null) return;
        AdvancementsScreen screen = (AdvancementsScreen) (Object) this;
        // This cast succeeds because AdvancementTabAccessor is mixed into AdvancementTab.
        AdvancementTabAccessor tab = (AdvancementTabAccessor) selectedTab;
        AdvancementsRecipeView.onClick(screen.width, screen.height, event.x(), event.y(), event.button(),
                tab.selvitec$widgets().values(), tab.selvitec$scrollX(), tab.selvitec$scrollY());
    }

    /** TAIL draws the selected recipe over the finished screen. */
    @Inject(method = "extractRenderState(Lnet/minecraft/client/gui/GuiGraphicsExtractor;IIF)V", at = @At("TAIL"))
    private void selvitec$recipeView(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
        AdvancementsScreen screen = (AdvancementsScreen) (Object) this;
        // Mouse position and partial tick are passed on unchanged.
        AdvancementsRecipeView.extract(graphics, screen.width, screen.height, mouseX, mouseY, partialTick);
    }
}
