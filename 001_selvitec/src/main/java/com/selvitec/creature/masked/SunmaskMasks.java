package com.selvitec.creature.masked;

import com.selvitec.SelvitecMaxMod;
import com.selvitec.registry.SelvitecItems;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * Static helpers mapping each MaskType to its item, stack and loot table, and detecting which mask
 * an entity wears.
 */
public final class SunmaskMasks {
    // Prevent instantiation via constructor.
    private SunmaskMasks() {
    }

    public static Item item(MaskType type) {
        // The switch covers every MaskType constant, so a new constant fails to compile until it
        // gets a case here.
        return switch (type) {
            case FURY -> SelvitecItems.SUNMASK_OF_FURY;
            case FEAR -> SelvitecItems.SUNMASK_OF_FEAR;
            case RAGE -> SelvitecItems.SUNMASK_OF_RAGE;
            case BLISS -> SelvitecItems.SUNMASK_OF_BLISS;
            case MISERY -> SelvitecItems.SUNMASK_OF_MISERY;
            case FAITH -> SelvitecItems.SUNMASK_OF_FAITH;
        };
    }

    public static ItemStack stack(MaskType type) {
        return new ItemStack(item(type));
    }

    public static boolean isMask(ItemStack stack) {
        return maskOf(stack) != null;
    }

    /**
     * Every copy of a mask type shares the same item, so identifying the worn
     * mask is a matter of comparing registry items.
     */
    public static MaskType maskOf(ItemStack stack) {
        // Returns null for any stack that is not a mask, including an empty one; isMask relies on
        // that.
        for (MaskType type : MaskType.values()) {
            if (stack.getItem() == item(type)) {
                return type;
            }
        }
        return null;
    }

    public static ResourceKey<LootTable> lootTable(MaskType type) {
        // Uses the type's name field, not the enum constant name, so the path becomes
        // "entities/sunmask_" followed by that field.
        return ResourceKey.create(Registries.LOOT_TABLE, SelvitecMaxMod.id("entities/sunmask_" + type.name));
    }

    /**
     * Refreshes the worn mask's potion effect. The effect is short-lived (~2.5
     * seconds), so it persists only while it keeps being reapplied with the mask
     * worn and fades soon after the mask is removed.
     */
    public static void applyWornEffect(LivingEntity wearer) {
        // Effects are applied on the server only.
        if (wearer.level().isClientSide()) {
            return;
        }
        MaskType worn = maskOf(wearer.getItemBySlot(EquipmentSlot.HEAD));
        if (worn != null) {
            // 50 ticks at 20 ticks per second is 2.5 s, at amplifier 0 (level I), marked ambient
            // and with particles hidden.
            wearer.addEffect(new MobEffectInstance(worn.potion, 50, 0, true, false));
        }
    }
}
