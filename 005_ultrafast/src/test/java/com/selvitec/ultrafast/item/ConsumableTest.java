/*
 * Tests healing and effect consumables by calling use() and counting ticks. A hold item heals only
 * when its use duration completes, and releasing early consumes nothing. A toggle item finishes by
 * itself or stops on a second press. Completing a use starts the category cooldown on the server
 * and, through a payload, on the client. The tests also cover the draw time that gates use, the
 * rules for clearing and keeping effects, added food, and a durability item that breaks on its
 * last use.
 */
package com.selvitec.ultrafast.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvitec.ultrafast.PlayerWorld;
import com.selvitec.ultrafast.throwable.ThrowableCooldowns;

import java.util.Optional;

import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.UseCooldown;

import org.junit.jupiter.api.Test;

class ConsumableTest extends PlayerWorld {
    /**
     * The cooldown category shared by the heal items, checked on the server through
     * ThrowableCooldowns and on the client through a stack's cooldown group.
     */
    private static final Identifier HEAL = Identifier.fromNamespaceAndPath("selvitec", "heal");

    @Test
    void holdingAVialHealsUsesOneUpAndStartsTheCategoryCooldownOnBothSides() {
        hold(UltraFastItems.HEAL_VIAL_LARGE, 3);
        player.setHealth(4.0F);
        use();
        // 31 ticks is one short of the vial's use duration, so health is still 4; the 32nd tick
        // completes the use.
        Launcher.tick(31);
        assertEquals(4.0F, player.getHealth(), "nothing happens before use_duration");
        Launcher.tick(1);
        // 4 + 10 = 14 health, and one of three vials used leaves 2.
        assertEquals(14.0F, player.getHealth());
        assertEquals(2, player.getMainHandItem().getCount());
        assertTrue(ThrowableCooldowns.isOn(player, HEAL));
        // isOnCooldown goes by the stack's cooldown group, which UseCooldown sets, so any stack
        // carrying the heal group answers for the whole category.
        ItemStack healGroup = new ItemStack(UltraFastItems.HEAL_CORDIAL);
        healGroup.set(DataComponents.USE_COOLDOWN, new UseCooldown(1.0F, Optional.of(HEAL)));
        assertTrue(client.player.getCooldowns().isOnCooldown(healGroup), "the cooldown payload reached the client");
    }

    @Test
    void aToggleUseFinishesByItselfAndTakesDurability() {
        hold(UltraFastItems.TRANSFUSION_BAG, 1);
        player.setHealth(2.0F);
        use();
        // The use counts from the first tick after the press.
        Launcher.tick(61);
        // 2 + 16 = 18 health after 61 ticks with no further input; the item is no longer in use
        // and its damage rose by one.
        assertEquals(18.0F, player.getHealth());
        assertFalse(player.isUsingItem());
        assertEquals(1, player.getMainHandItem().getDamageValue());
    }

    @Test
    void aSecondPressStopsAToggleUseWithoutConsumingIt() {
        ItemStack bag = hold(UltraFastItems.TRANSFUSION_BAG, 1);
        player.setHealth(2.0F);
        use();
        Launcher.tick(20);
        // A second use while the bag is running stops it, so after 60 more ticks there is no
        // healing, no wear and no heal cooldown.
        use();
        Launcher.tick(60);
        assertEquals(2.0F, player.getHealth());
        assertEquals(0, bag.getDamageValue());
        assertFalse(ThrowableCooldowns.isOn(player, HEAL));
    }

    @Test
    void releasingAHoldEarlyConsumesNothing() {
        ItemStack vial = hold(UltraFastItems.HEAL_VIAL_LARGE, 1);
        player.setHealth(4.0F);
        use();
        Launcher.tick(10);
        // Releasing after 10 ticks, well inside the 32-tick duration, cancels the use, and health
        // and count stay unchanged even 40 ticks later.
        player.releaseUsingItem();
        Launcher.tick(40);
        assertEquals(4.0F, player.getHealth());
        assertEquals(1, vial.getCount());
    }

    @Test
    void aCategoryOnCooldownRefusesEveryItemInItButNotOthers() {
        hold(UltraFastItems.HEAL_VIAL_LARGE, 1);
        use();
        // The 32 ticks finish the vial and put the heal category on cooldown.
        Launcher.tick(32);
        hold(UltraFastItems.HEAL_CORDIAL, 1);
        // The heal cordial is in the heal category and fails, while the regen tablet, outside it,
        // starts its use.
        assertEquals(InteractionResult.FAIL, use());
        hold(UltraFastItems.REGEN_TABLET, 1);
        use();
        assertTrue(player.isUsingItem());
    }

    @Test
    void anItemCannotBeUsedBeforeItsDrawTime() {
        hold(UltraFastItems.HEAL_VIAL_LARGE, 1);
        // Swapping straight from the vial to the triage kit starts the kit's draw time: 2 ticks
        // in, use fails; 10 ticks later it starts.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(UltraFastItems.TRIAGE_KIT));
        Launcher.tick(2);
        assertEquals(InteractionResult.FAIL, use());
        Launcher.tick(10);
        use();
        assertTrue(player.isUsingItem());
    }

    @Test
    void harmfulEffectsGoBeneficialOnesStayAndFoodIsAdded() {
        hold(UltraFastItems.SURVIVAL_PACK, 1);
        player.addEffect(new MobEffectInstance(MobEffects.POISON, 400));
        player.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 400));
        player.getFoodData().setFoodLevel(4);
        use();
        // After 48 ticks the pack has finished: poison is cleared, fire resistance is kept, speed
        // is given at amplifier 1, and food goes from 4 to 12.
        Launcher.tick(48);
        assertFalse(player.hasEffect(MobEffects.POISON));
        assertTrue(player.hasEffect(MobEffects.FIRE_RESISTANCE));
        assertEquals(1, player.getEffect(MobEffects.SPEED).getAmplifier());
        assertEquals(12, player.getFoodData().getFoodLevel());
    }

    @Test
    void aDurabilityConsumerBreaksOnItsLastUse() {
        ItemStack tube = hold(UltraFastItems.SALVE_TUBE, 1);
        // Damage 3 leaves the tube one use, so finishing that use empties the hand.
        tube.setDamageValue(3);
        player.addEffect(new MobEffectInstance(MobEffects.WITHER, 400));
        use();
        Launcher.tick(24);
        assertTrue(player.getMainHandItem().isEmpty());
        assertFalse(player.hasEffect(MobEffects.WITHER));
        // Besides clearing wither, the salve also gives fire resistance.
        assertTrue(player.hasEffect(MobEffects.FIRE_RESISTANCE));
    }
}
