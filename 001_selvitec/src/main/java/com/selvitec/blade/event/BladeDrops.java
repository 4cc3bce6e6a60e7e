/*
 * Rolls for a named blade drop when a player kills one of the listed mobs. register hooks the
 * after-death event and passes a roll from the victim's own random source into onDeath. onDeath
 * finds the victim's entry and applies the blade-in-hand and chance checks. It then builds the
 * blade by matching its translation key against NamedBlades' creative stacks and spawns it at the
 * mob or at a fixed point.
 */
package com.selvitec.blade.event;

import com.selvitec.blade.item.SelvitecBladeItem;
import com.selvitec.blade.item.NamedBlades;
import com.selvitec.blade.state.BladeState;
import com.selvitec.blade.util.AdvancementHelper;

import java.util.List;
import java.util.Optional;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.core.HolderLookup;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.phys.Vec3;

/**
 * A table of named-blade drops from mobs killed by a player.
 */
public final class BladeDrops {

    /** @param fixedPoint where the blade lands instead of the corpse
     *  ({@code Optional.empty()} = at the mob). */
    public record Entry(EntityType<?> type, String translationKey,
                        float dropRate, boolean needsBladeInHand,
                        Optional<Vec3> fixedPoint) {}

    /**
     * At most one entry is used per death, because onDeath returns on the first entry whose type
     * matches.
     */
    public static final List<Entry> ENTRIES = List.of(
            new Entry(EntityTypes.ELDER_GUARDIAN, "item.selvitec.gale_fang_rusted", 0.3F, false, Optional.empty()),
            new Entry(EntityTypes.WARDEN, "item.selvitec.tempest_fang_rusted", 0.3F, false, Optional.empty()),
            new Entry(EntityTypes.WITHER, "item.selvitec.evenfall", 0.3F, true, Optional.empty()),
            new Entry(EntityTypes.RAVAGER, "item.selvitec.raptor", 0.05F, true, Optional.empty()),
            new Entry(EntityTypes.EVOKER, "item.selvitec.raptor_true", 0.2F, true, Optional.empty()),
            new Entry(EntityTypes.ENDER_DRAGON, "item.selvitec.yamato_broken", 1F, false,
                    Optional.of(new Vec3(0D, 60D, 0D)))
    );

    private BladeDrops() {}

    public static void register() {
        ServerLivingEntityEvents.AFTER_DEATH.register(
                (victim, source) -> onDeath(victim, source, victim.getRandom().nextFloat()));
    }

    /** Drops the entry's named blade when a player kills a listed mob and
     *  the roll is within the drop rate plus 0.1 per Looting level (capped
     *  at 1). Returns the spawned entity, or null when nothing dropped. */
    public static ItemEntity onDeath(LivingEntity victim, DamageSource source, float roll) {
        // The killer is the damage source's responsible entity, so kills credited to a non-player
        // or to no entity drop nothing.
        if (!(source.getEntity() instanceof Player player)) return null;
        for (Entry entry : ENTRIES) {
            if (victim.getType() != entry.type()) continue;
            // This returns rather than continuing, so a listed mob killed without a blade in the
            // main hand ends the search with no drop.
            if (entry.needsBladeInHand()
                    && !(player.getMainHandItem().getItem() instanceof SelvitecBladeItem)) {
                return null;
            }
            int looting = EnchantmentHelper.getEnchantmentLevel(
                    AdvancementHelper.enchantmentHolder(player, Enchantments.LOOTING), player);
            // Example: a Ravager at 0.05 with Looting III gives 0.05 + 0.3 = 0.35, so a roll of
            // 0.4 drops nothing; the dragon's rate of 1 always passes.
            float chance = Math.min(1F, entry.dropRate() + looting * 0.1F);
            // A roll exactly equal to the chance still drops.
            if (roll > chance) return null;
            ItemStack stack = named(entry.translationKey(), victim.registryAccess());
            // No drop when no creative blade carries the entry's translation key.
            if (stack == null) return null;
            Vec3 at = entry.fixedPoint().orElse(victim.position());
            ItemEntity drop = new ItemEntity(victim.level(),
                    at.x, at.y, at.z, stack);
            // 40 ticks must pass before anyone can pick up the blade.
            drop.setPickUpDelay(40);
            victim.level().addFreshEntity(drop);
            return drop;
        }
        return null;
    }

    static ItemStack named(String translationKey, HolderLookup.Provider registries) {
        for (ItemStack blade : NamedBlades.creativeStacks(registries)) {
            if (BladeState.has(blade)
                    && translationKey.equals(BladeState.of(blade).getTranslationKey())) {
                // Returns a copy, so changes to the dropped stack leave the listed stack
                // untouched.
                return blade.copy();
            }
        }
        return null;
    }
}
