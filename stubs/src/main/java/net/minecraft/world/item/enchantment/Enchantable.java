// Stand-in for Minecraft's Enchantable: the enchantability of an item (how good enchanting-table offers are).
package net.minecraft.world.item.enchantment;

import com.mojang.serialization.Codec;

public record Enchantable(int value) {
    public static final Codec<Enchantable> CODEC = Codec.INT.xmap(Enchantable::new, Enchantable::value);

    public Enchantable {
        if (value <= 0) throw new IllegalArgumentException("Enchantment value must be positive, but was " + value);
    }
}
