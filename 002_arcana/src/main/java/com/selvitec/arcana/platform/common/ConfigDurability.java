/*
 * Lets an implementer compute a maximum damage value from the given item stack.
 */
package com.selvitec.arcana.platform.common;

import net.minecraft.world.item.ItemStack;

public interface ConfigDurability {
    int getMaxDamage(ItemStack stack);
}
