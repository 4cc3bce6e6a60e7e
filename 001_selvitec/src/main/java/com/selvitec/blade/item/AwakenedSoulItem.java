package com.selvitec.blade.item;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * A transient soul item that burns down while carried in the hotbar.
 * <p>
 * Uses its own durability as a fuse timer: while in the hotbar it keeps Hunger II
 * on the holder, and while the holder is hungry and has food left, damage accrues
 * once per tick.
 * <p>
 * Once damage reaches max, the item is consumed and replaced
 * with an {@link BladeMaterials#ASCENDED_CORE}.
 */
public class AwakenedSoulItem extends Item {

    /**
     * 1200 ticks, which is one minute of hungry burning at 20 ticks per second.
     */
    private static final int DURATION = 20 * 60;

    public AwakenedSoulItem(Properties properties) {
        super(properties.durability(DURATION));
    }

    /**
     * Tick-driven: while the owner has the hunger effect and food left,
     * burn one durability point per tick. If the timer crests, the stack is replaced
     * in the holder's slot with {@link BladeMaterials#ASCENDED_CORE} and the original
     * is consumed.
     */
    @Override
    public void inventoryTick(ItemStack stack, ServerLevel level, Entity owner, EquipmentSlot slot) {
        if (!(owner instanceof Player player)) return;

        Inventory inventory = player.getInventory();
        int sloti = hotbarIndexOf(inventory, stack);
        if (sloti < 0) return;

        // Re-applied every tick, so Hunger II (amplifier 1) never lapses while the item is in the
        // hotbar. It shows no particles.
        player.addEffect(new MobEffectInstance(MobEffects.HUNGER, 200, 1, false, false));

        // Checked before damage is added, so the swap happens on the tick after damage reaches
        // max.
        if (stack.getMaxDamage() <= stack.getDamageValue()) {
            stack.shrink(1);
            // Writes the core into the slot index found above, replacing the shrunk stack.
            inventory.setItem(sloti, new ItemStack(BladeMaterials.ASCENDED_CORE));
            level.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.AMETHYST_CLUSTER_BREAK, SoundSource.NEUTRAL, 2.0F, 0.25F);
            return;
        }

        // With no food left the fuse pauses.
        if (player.hasEffect(MobEffects.HUNGER) && player.getFoodData().getFoodLevel() > 0) {
            player.causeFoodExhaustion(0.002F);
            stack.setDamageValue(Math.min(stack.getMaxDamage(), stack.getDamageValue() + 1));
        }
    }

    @Override
    public boolean isBarVisible(ItemStack stack) {
        return true;
    }

    @Override
    public int getBarWidth(ItemStack stack) {
        // The bar fills as damage grows: 600 of 1200 gives 6.5, which rounds to 7 of 13.
        return Math.round(stack.getDamageValue() * 13.0F / stack.getMaxDamage());
    }

    @Override
    public int getBarColor(ItemStack stack) {
        float max = stack.getMaxDamage();
        float remaining = Math.max(0.0F, (max - stack.getDamageValue()) / max);
        // Hue runs from 0 (red) when fresh to 1/3 (green) when spent. The clamp keeps it at green
        // if damage passes max.
        return Mth.hsvToRgb((1.0F - remaining) / 3.0F, 1.0F, 1.0F);
    }

    /** Returns the hotbar slot holding this exact stack instance, or -1 if it
     *  isn't in the hotbar. Matches by reference, not by contents. */
    private static int hotbarIndexOf(Inventory inventory, ItemStack target) {
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            if (Inventory.isHotbarSlot(i) && inventory.getItem(i) == target) return i;
        }
        return -1;
    }
}
