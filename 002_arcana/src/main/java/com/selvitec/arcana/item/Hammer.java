/*
 * Single-stack crafting tool that returns a brand-new hammer as its crafting remainder, so recipes
 * using it keep the hammer.
 */
package com.selvitec.arcana.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;

public class Hammer extends ItemBase {

    public Hammer(){
        super("hammer", new Item.Properties().stacksTo(1));
    }

    public ItemStackTemplate getCraftingRemainder(ItemStack itemStack) {
        return ItemStackTemplate.fromNonEmptyStack(new ItemStack(this));
    }
}
