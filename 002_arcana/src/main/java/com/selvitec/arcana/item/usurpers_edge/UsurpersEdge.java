/*
 * Implements a sword whose stored attack damage is worn down by blocking. Right-clicking with the
 * main hand starts an indefinitely long block. On release, releaseUsing subtracts a per-tick
 * amount for the time held and writes the clamped value back into the stack's SwordArcana data.
 * calculateDamageFromWeapon separately folds the stack's attack damage attribute modifiers into
 * one number.
 */
package com.selvitec.arcana.item.usurpers_edge;

import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.datacomponents.sword.SwordArcana;
import com.selvitec.arcana.item.GrowSwordItem;
import com.selvitec.arcana.platform.common.ConfigDurability;
import com.selvitec.arcana.util.Utils;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.ToolMaterial;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.Level;

public class UsurpersEdge extends GrowSwordItem implements ConfigDurability {

    protected String name;
    public static String MT_ATTACK_DAMAGE = "selvitec_usurpers_edge_attack";

    public UsurpersEdge() {
        super(ToolMaterial.IRON, 1f, 10, MTConfig.USURPERS_EDGE_DURABILITY);
    }


    /**
     * Only ATTACK_DAMAGE entries count, from every slot. For example, modifiers ADD_VALUE 5,
     * ADD_MULTIPLIED_BASE 0.5 and ADD_MULTIPLIED_TOTAL 0.2 give r=6, d=1.5, t=1.2, a result of
     * 10.8. An empty component yields 1.
     */
    public static float calculateDamageFromWeapon(ItemStack stack) {
        float r=1;
        ItemAttributeModifiers map =  stack.getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY);
        float d = 1;
        float t = 1;
        for (ItemAttributeModifiers.Entry me : map.modifiers()) {
            if (me.attribute().is(Attributes.ATTACK_DAMAGE)) {
                AttributeModifier m = me.modifier();

                if (m.operation() == AttributeModifier.Operation.ADD_VALUE) {
                    r+=m.amount();
                }

                // d collects base multipliers and t total multipliers; both apply after the sum.
                if (m.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_BASE) {
                    d += m.amount();
                }
                if (m.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL) {
                    t *=(1+m.amount());
                }
            }
        }
        return r * d * t;
    }

    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        // This is the maximum hold time. releaseUsing subtracts timeLeft from it to get the number
        // of ticks actually held.
        return 72000;
    }

    @Override
    public ItemUseAnimation getUseAnimation(ItemStack stack) {
        return ItemUseAnimation.BLOCK;
    }

    @Override
    public InteractionResult use(Level worldIn, Player player, InteractionHand handIn) {

        // Only the main hand starts blocking. The off hand still returns CONSUME.
        if (handIn == InteractionHand.MAIN_HAND) {
            player.startUsingItem(handIn);
        }
        return InteractionResult.CONSUME;
    }

    @Override
    public boolean releaseUsing(ItemStack stack, Level world, LivingEntity player, int timeLeft) {
        if (!world.isClientSide()) {
            SwordArcana arcana = Utils.getSwordArcana(stack);

            // Missing sword data is replaced by a fresh SwordArcana so that the drain can still be
            // stored.
            if (arcana == null) {
                arcana = new SwordArcana();
            }
            // blocking drains attack damage per tick held
            arcana.setAttackDamage(Math.min(MTConfig.USURPERS_EDGE_ATTACK_CAP, Math.max(0,arcana.getAttackDamage() - (float) (getUseDuration(stack, player)-timeLeft)*(float) MTConfig.USURPERS_EDGE_DECREASE_PER_BLOCKING_TICK)));

            // Example: 72000 minus a timeLeft of 71900 is 100 ticks. At 0.01 per tick, 1 is
            // deducted, and the result is clamped to 0 at the bottom and the configured cap at the
            // top.
            Utils.setSwordArcana(stack, arcana);
        }
        // The parent release logic runs on both client and server.
        super.releaseUsing(stack, world, player, timeLeft);
        return true;
    }

    @Override
    public int getMaxDamage(ItemStack stack) {
        return MTConfig.USURPERS_EDGE_DURABILITY;
    }
}
