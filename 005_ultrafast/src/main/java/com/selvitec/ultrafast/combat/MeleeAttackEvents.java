/*
 * Registers one attack-entity listener that hands main-hand attacks made with a melee weapon to
 * that weapon's leftAttack result, and lets every other attack pass to normal handling; init must
 * run once at startup for the listener to exist.
 */
package com.selvitec.ultrafast.combat;

import com.selvitec.ultrafast.item.melee.MeleeWeaponItem;

import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;

/** Routes main-hand left-click attacks on entities to the held melee weapon; otherwise the attack passes through unchanged. */
public final class MeleeAttackEvents {
    private MeleeAttackEvents() {
    }

    public static void init() {
        AttackEntityCallback.EVENT.register((player, level, hand, target, hitResult) -> {
            ItemStack held = player.getItemInHand(InteractionHand.MAIN_HAND);
            // The hand check matters because the stack is always read from the main hand, so an
            // off-hand event would otherwise use the main-hand weapon.
            if (hand == InteractionHand.MAIN_HAND && held.getItem() instanceof MeleeWeaponItem weapon) {
                return weapon.leftAttack(level, player, held, target);
            }
            return InteractionResult.PASS;
        });
    }
}
