package com.selvitec.arcana.item;

import net.minecraft.world.item.Item;

/** A pestle, the other half of the mortar and pestle. */
public class Pestle extends ItemBase {
    public Pestle() {
        super("pestle", new Item.Properties().stacksTo(1));
    }
}
