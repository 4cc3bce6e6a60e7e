package com.selvitec.creature.colossus;

import net.minecraft.world.item.Item;

/**
 * The colossus's helm, worn as an unbreakable helmet and drawn by its own renderer.
 */
public class ColossusHelmItem extends Item {
    public ColossusHelmItem(Item.Properties properties) {
        super(properties);
    }
}
