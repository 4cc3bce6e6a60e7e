/*
 * Emerald counterpart of the attuned diamond: one per stack, with a GemArcana built from 0
 * attached by default.
 */
package com.selvitec.arcana.item.attunedgems;

import com.selvitec.arcana.datacomponents.DataComponents;
import com.selvitec.arcana.datacomponents.gemarcana.GemArcana;
import com.selvitec.arcana.item.ItemBase;

import net.minecraft.world.item.Item;

/** An attuned emerald, which holds mana; it starts empty. */
public class AttunedEmerald extends ItemBase {
    public AttunedEmerald() {
        // ItemBase stamps a pushed registration id over this name when one is present.
        super("attuned_emerald", new Item.Properties().stacksTo(1).component(DataComponents.GEM_COMPONENT.get(), new GemArcana(0)));
    }
}
