package com.selvitec.arcana.item.attunedgems;

import com.selvitec.arcana.item.ItemBase;

import net.minecraft.world.item.Item;

/** The tool that attunes a gem to its owner's mana. */
public class Attuner extends ItemBase {
    public Attuner() {
        super("attuner", new Item.Properties().stacksTo(1));
    }
}
