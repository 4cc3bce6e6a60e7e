package com.selvitec.arcana.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;

/** Grinds gems into powdered catalysts; like the hammer, it is kept when used in crafting. */
public class MortarAndPestle extends ItemBase {
    public MortarAndPestle() {
        super("mortar_and_pestle", new Item.Properties().stacksTo(1));
    }

    public ItemStackTemplate getCraftingRemainder(ItemStack itemStack) {
        return ItemStackTemplate.fromNonEmptyStack(new ItemStack(this));
    }
}
