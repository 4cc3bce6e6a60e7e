// Stand-in for Minecraft's TrimMaterial: an armour trim's material and its coloured name.
package net.minecraft.world.item.equipment.trim;

import net.minecraft.network.chat.Component;

public record TrimMaterial(Component description) {
}
