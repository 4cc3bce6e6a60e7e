/*
 * Single-stack dagger that stays in the crafting grid after use, and that wounds its holder and
 * makes them bleed when used in the air.
 */
package com.selvitec.arcana.item;

import com.selvitec.arcana.potion.ModEffects;
import com.selvitec.arcana.util.EffectUtil;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.level.Level;

public class Dagger extends ItemBase {

    public Dagger(){
        super("dagger", new Item.Properties().stacksTo(1));
    }

    /**
     * A brand-new dagger is the crafting remainder, so recipes give the dagger back; data on the
     * consumed stack is not carried over.
     */
    public ItemStackTemplate getCraftingRemainder(ItemStack itemStack) {
        return ItemStackTemplate.fromNonEmptyStack(new ItemStack(this));
    }

    @Override
    public InteractionResult use(Level world, Player player, InteractionHand handIn) {
        player.getItemInHand(handIn); // Get the item in the player's hand
        // Damage and bleeding are applied only on the server, but both sides return SUCCESS.
        if(!world.isClientSide()) {
            player.hurt(player.damageSources().generic(), (float) 2.0);
            // 300 ticks, which is 15 seconds at the normal 20 ticks per second.
            EffectUtil.buff(player, ModEffects.BLEEDING.getDelegate(), false, 300);
        }
        return InteractionResult.SUCCESS;
    }
}
