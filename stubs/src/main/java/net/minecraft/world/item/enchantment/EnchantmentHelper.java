// Stand-in for Minecraft's EnchantmentHelper: reading and changing a stack's enchantments; effects are not modelled.
package net.minecraft.world.item.enchantment;

import java.util.function.Consumer;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public final class EnchantmentHelper {
    private EnchantmentHelper() {
    }

    public static int getItemEnchantmentLevel(Holder<Enchantment> enchantment, ItemStack stack) {
        return stack.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY).getLevel(enchantment);
    }

    /** The highest level among the entity's equipment. */
    public static int getEnchantmentLevel(Holder<Enchantment> enchantment, LivingEntity entity) {
        int best = 0;
        // Every equipment slot counts here, unlike the game, which reads only the slots the
        // enchantment applies in.
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            best = Math.max(best, getItemEnchantmentLevel(enchantment, entity.getItemBySlot(slot)));
        }
        return best;
    }

    /** The enchantments on the stack, or stored in it for an enchanted book. */
    public static ItemEnchantments getEnchantmentsForCrafting(ItemStack stack) {
        ItemEnchantments stored = stack.get(DataComponents.STORED_ENCHANTMENTS);
        return stored != null ? stored : stack.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
    }

    public static ItemEnchantments updateEnchantments(ItemStack stack, Consumer<ItemEnchantments.Mutable> updater) {
        ItemEnchantments.Mutable mutable = new ItemEnchantments.Mutable(stack.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY));
        updater.accept(mutable);
        ItemEnchantments result = mutable.toImmutable();
        stack.set(DataComponents.ENCHANTMENTS, result);
        return result;
    }

    /** Enchantment damage effects are not modelled: the damage is unchanged. */
    public static float modifyDamage(ServerLevel level, ItemStack weapon, Entity target, DamageSource source, float damage) {
        return damage;
    }

    /**
     * These three do nothing here, while the game runs the enchantments' post-attack and location
     * effects.
     */
    public static void doPostAttackEffects(ServerLevel level, Entity target, DamageSource source) {
    }

    public static void runLocationChangedEffects(ServerLevel level, ItemStack stack, LivingEntity entity, EquipmentSlot slot) {
    }

    public static void stopLocationBasedEffects(ItemStack stack, LivingEntity entity, EquipmentSlot slot) {
    }
}
