package com.selvitec.creature.cragling;

import net.minecraft.world.item.Item;

/**
 * The rod a cragling drops: what the Stoneshaper asks for before his trial.
 */
public class CraglingRodItem extends Item {
    public CraglingRodItem(Item.Properties properties) {
        super(properties);
    }
}
