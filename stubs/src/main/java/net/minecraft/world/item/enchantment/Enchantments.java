// Stand-in for Minecraft's Enchantments: the keys of the game's enchantments.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public interface Enchantments {
    ResourceKey<Enchantment> SHARPNESS = key("sharpness");
    ResourceKey<Enchantment> KNOCKBACK = key("knockback");
    ResourceKey<Enchantment> LOOTING = key("looting");
    ResourceKey<Enchantment> POWER = key("power");
    ResourceKey<Enchantment> RESPIRATION = key("respiration");
    ResourceKey<Enchantment> UNBREAKING = key("unbreaking");
    ResourceKey<Enchantment> MENDING = key("mending");
    ResourceKey<Enchantment> FIRE_ASPECT = key("fire_aspect");
    ResourceKey<Enchantment> EFFICIENCY = key("efficiency");
    ResourceKey<Enchantment> PROTECTION = key("protection");

    private static ResourceKey<Enchantment> key(String name) {
        return ResourceKey.create(Registries.ENCHANTMENT, Identifier.withDefaultNamespace(name));
    }
}
