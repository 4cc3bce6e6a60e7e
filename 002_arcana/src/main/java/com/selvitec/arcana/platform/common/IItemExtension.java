/*
 * Item hook whose default reports that no item ability can be performed.
 */
package com.selvitec.arcana.platform.common;

import net.minecraft.world.item.ItemStack;

public interface IItemExtension {
    default boolean canPerformAction(final ItemStack stack, final ItemAbility ability) {
        return false;
    }
}
