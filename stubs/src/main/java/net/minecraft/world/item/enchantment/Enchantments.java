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

    /** Puts the game's enchantments, with their highest levels, into a fresh enchantment registry; any item takes them. */
    static void bootstrap(net.minecraft.core.Registry<Enchantment> registry) {
        // The game registers many more enchantments, each limited to a tag of items; here only
        // these ten exist.
        java.util.Map.of(SHARPNESS, 5, KNOCKBACK, 2, LOOTING, 3, POWER, 5, RESPIRATION, 3, UNBREAKING, 3, MENDING, 1,
                FIRE_ASPECT, 2, EFFICIENCY, 5, PROTECTION, 4).forEach((key, max) -> net.minecraft.core.Registry.register(registry, key,
                new Enchantment(net.minecraft.network.chat.Component.translatable(key.identifier().toLanguageKey("enchantment")), max, null, null)));
    }

    private static ResourceKey<Enchantment> key(String name) {
        return ResourceKey.create(Registries.ENCHANTMENT, Identifier.withDefaultNamespace(name));
    }
}
