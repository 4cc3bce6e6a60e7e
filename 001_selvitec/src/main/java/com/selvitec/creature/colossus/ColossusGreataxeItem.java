package com.selvitec.creature.colossus;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * The colossus's greataxe: a hit starts its long swing (overhead when sneaking), after which it
 * rests for {@link GreataxeSwings#SWING_COOLDOWN} ticks.
 */
public class ColossusGreataxeItem extends Item {
    public ColossusGreataxeItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public void postHurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        super.postHurtEnemy(stack, target, attacker);
        if (attacker instanceof Player player && GreataxeSwings.untilSwing(player) == 0) {
            GreataxeSwings.start(player, player.isShiftKeyDown());
            GreataxeSwings.setUntilSwing(player, GreataxeSwings.SWING_COOLDOWN);
        }
    }
}
