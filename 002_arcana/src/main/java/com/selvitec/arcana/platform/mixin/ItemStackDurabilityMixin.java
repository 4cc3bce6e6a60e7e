/*
 * Lets items implementing ConfigDurability decide a stack's durability. For such items the maximum
 * damage always comes from the item. A stack that vanilla deems undamageable becomes damageable
 * when that maximum is above zero and the stack lacks the unbreakable component.
 */
package com.selvitec.arcana.platform.mixin;

import com.selvitec.arcana.platform.common.ConfigDurability;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(ItemStack.class)
abstract class ItemStackDurabilityMixin {

    @ModifyReturnValue(method = "getMaxDamage()I", at = @At("RETURN"))
    private int selvitec$maxDamage(int original) {
        ItemStack self = (ItemStack) (Object) this;
        return self.getItem() instanceof ConfigDurability item ? item.getMaxDamage(self) : original;
    }

    @ModifyReturnValue(method = "isDamageableItem()Z", at = @At("RETURN"))
    private boolean selvitec$damageable(boolean original) {
        ItemStack self = (ItemStack) (Object) this;
        // Only a false vanilla answer is reconsidered: a maximum of 250 with no UNBREAKABLE
        // component gives true, while a maximum of 0 keeps it false.
        if (!original && self.getItem() instanceof ConfigDurability item) {
            return item.getMaxDamage(self) > 0 && !self.has(DataComponents.UNBREAKABLE);
        }
        return original;
    }
}
