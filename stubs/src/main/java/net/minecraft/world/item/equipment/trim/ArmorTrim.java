// Stand-in for Minecraft's ArmorTrim: the trim an item carries, by its material.
package net.minecraft.world.item.equipment.trim;

import net.minecraft.core.Holder;

public record ArmorTrim(Holder<TrimMaterial> material) {
}
