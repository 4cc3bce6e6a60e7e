/*
 * Gem item, one per stack, whose default properties attach a GemArcana built from 0 to each new
 * stack.
 */
package com.selvitec.arcana.item.attunedgems;

import com.selvitec.arcana.datacomponents.DataComponents;
import com.selvitec.arcana.datacomponents.gemarcana.GemArcana;
import com.selvitec.arcana.item.ItemBase;

import net.minecraft.world.item.Item;

/** An attuned diamond, which holds mana; it starts empty. */
public class AttunedDiamond extends ItemBase {
    public AttunedDiamond() {
        // The name is only the fallback id, used when ItemBase has no registration id pushed.
        super("attuned_diamond", new Item.Properties().stacksTo(1).component(DataComponents.GEM_COMPONENT.get(), new GemArcana(0)));
    }
}
