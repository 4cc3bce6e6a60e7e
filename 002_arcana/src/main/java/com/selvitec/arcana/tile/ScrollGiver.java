/*
 * Names an item to hand out; empty unless overridden.
 */
package com.selvitec.arcana.tile;

import net.minecraft.world.item.ItemStack;

public interface ScrollGiver {
    default ItemStack getItemToGive(){
        return ItemStack.EMPTY;
    }
}
