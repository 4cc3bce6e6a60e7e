package com.selvitec.arcana.item;

import net.minecraft.world.item.Item;

/** A stone mortar, one half of the mortar and pestle. */
public class Mortar extends ItemBase {
    public Mortar() {
        super("mortar", new Item.Properties().stacksTo(1));
    }
}
