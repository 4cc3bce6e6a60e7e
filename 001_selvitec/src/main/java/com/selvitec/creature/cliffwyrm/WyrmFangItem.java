package com.selvitec.creature.cliffwyrm;

import net.minecraft.world.item.Item;

/**
 * A cliff wyrm's fang: the material fang daggers are made and mended with.
 */
public class WyrmFangItem extends Item {
    public WyrmFangItem(Item.Properties properties) {
        super(properties);
    }
}
