package com.selvitec.blade.item;

import com.selvitec.registry.SelvitecItemTags;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.item.ToolMaterial;

/**
 * Corvus-Soul tool material for the blade.
 */
public final class BladeTier {

    /**
     * Zero mining speed and zero damage bonus add nothing to those stats. Repairs accept items
     * from the Corvus soul tag.
     */
    public static final ToolMaterial MATERIAL = new ToolMaterial(
            BlockTags.INCORRECT_FOR_NETHERITE_TOOL,// blocks it can't mine properly
            100,							  // durability
            0.0F,                                     // mining speed
            0.0F,                                     // attack damage bonus
            10,                                       // enchantment value
            SelvitecItemTags.CORVUS_SOULS             // repair material tag
    );

    private BladeTier() {
    }
}
