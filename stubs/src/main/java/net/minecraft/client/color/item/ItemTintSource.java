// Stand-in for Minecraft's ItemTintSource: the colour a tinted layer of an item model is multiplied by.
package net.minecraft.client.color.item;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public interface ItemTintSource {
    int calculate(ItemStack stack, ClientLevel level, LivingEntity owner);
}
