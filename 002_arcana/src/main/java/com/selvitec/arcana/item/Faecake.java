/*
 * Food item worth 3 nutrition and a 0.6 saturation modifier. When a player finishes eating it,
 * their fae-spawn flag in arcana data is cleared, and then the normal eating result is applied.
 */
package com.selvitec.arcana.item;

import com.selvitec.arcana.dataattachments.arcana.IArcana;
import com.selvitec.arcana.util.Utils;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Faecake extends ItemBase {

    public Faecake(){
        super("faecake", new Item.Properties().food(new FoodProperties.Builder().nutrition(3).saturationModifier(0.6F).build()));
    }

    @Override
    public ItemStack finishUsingItem(final ItemStack stack, final Level world, final LivingEntity living) {
        // Non-player eaters skip the arcana change and only get the normal food handling.
        if (living instanceof Player) {
            final IArcana arcana = Utils.getPlayerArcana((Player) living);
            arcana.setFaeSpawn( false);
        }

        // The parent call does the consumption and returns the stack that remains.
        return super.finishUsingItem(stack, world, living);
    }
}
