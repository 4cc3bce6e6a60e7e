/*
 * Lets a trade cost that asks for a written book accept a candidate book whose generation differs,
 * by testing the candidate as if it had the cost's generation. Non-book stacks, or a candidate of
 * another item, fall through to the vanilla test.
 */
package com.selvitec.arcana.mixin;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.WrittenBookContent;
import net.minecraft.world.item.trading.ItemCost;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Custom book compare for trading compare issues
 */
@Mixin(ItemCost.class)
public class MixinItemCost {
  @Inject(method = "test", at = @At("HEAD"), cancellable = true)
  private void selvitec$ignoreWrittenBookGeneration(ItemStack candidate, CallbackInfoReturnable<Boolean> cir) {
    ItemCost cost = (ItemCost) (Object) this;
    WrittenBookContent expected = cost.itemStack().get(DataComponents.WRITTEN_BOOK_CONTENT);
    WrittenBookContent supplied = candidate.get(DataComponents.WRITTEN_BOOK_CONTENT);
    if (expected == null || supplied == null || !candidate.is(cost.item())) {
      return;
    }

    // Works on a copy so the player's stack keeps its real generation; title, author, pages and
    // resolved flag still go through the cost's component test unchanged.
    ItemStack normalized = candidate.copy();
    normalized.set(
        DataComponents.WRITTEN_BOOK_CONTENT,
        new WrittenBookContent(
            supplied.title(),
            supplied.author(),
            expected.generation(),
            supplied.pages(),
            supplied.resolved()));
    cir.setReturnValue(cost.components().test(normalized));
  }
}
