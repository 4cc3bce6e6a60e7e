// Stand-in for Minecraft's BlocksAttacks: an item (shield) that blocks attacks while used.
package net.minecraft.world.item.component;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageType;

public record BlocksAttacks(float blockDelaySeconds, float disableCooldownScale, List<DamageReduction> damageReductions,
        ItemDamageFunction itemDamage, Optional<HolderSet<DamageType>> bypassedBy, Optional<Holder<SoundEvent>> blockSound,
        Optional<Holder<SoundEvent>> disableSound) {

    /** How much of a hit from within the angle is blocked: base plus factor times the damage. */
    public record DamageReduction(float horizontalBlockingAngle, Optional<HolderSet<DamageType>> type, float base, float factor) {
        public float resolve(float damage) {
            return Math.max(0.0F, Math.min(damage, base + factor * damage));
        }
    }

    /** Durability the item loses for a blocked hit: none below the threshold. */
    public record ItemDamageFunction(float threshold, float base, float factor) {
        public int apply(float damage) {
            return damage < threshold ? 0 : (int) Math.floor(base + factor * damage);
        }
    }
}
