package com.selvitec.arcana.potion;

/**
 * Bleeding from a dagger cut: while it lasts its holder can draw an arcane circle in their blood.
 * It is kept out of sight like the cooldowns.
 */
public class BleedingPotion extends CooldownPotion {
    protected BleedingPotion() {
    }
}
