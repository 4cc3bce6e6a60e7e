// Stand-in for Minecraft's DamageTypeTags: tags of damage types; members come from data tags.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.damagesource.DamageType;

public interface DamageTypeTags {
    TagKey<DamageType> IS_FIRE = create("is_fire");
    TagKey<DamageType> IS_DROWNING = create("is_drowning");
    TagKey<DamageType> IS_EXPLOSION = create("is_explosion");
    TagKey<DamageType> IS_PROJECTILE = create("is_projectile");
    TagKey<DamageType> BYPASSES_SHIELD = create("bypasses_shield");
    TagKey<DamageType> BYPASSES_RESISTANCE = create("bypasses_resistance");
    TagKey<DamageType> BYPASSES_INVULNERABILITY = create("bypasses_invulnerability");
    TagKey<DamageType> BYPASSES_ARMOR = create("bypasses_armor");
    TagKey<DamageType> BYPASSES_EFFECTS = create("bypasses_effects");

    private static TagKey<DamageType> create(String name) {
        return TagKey.create(Registries.DAMAGE_TYPE, Identifier.withDefaultNamespace(name));
    }
}
