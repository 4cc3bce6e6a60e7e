/*
 * Uses the shared player to check two material changes and the blade stand. A crouched use opens
 * an abyssal geode into an awakened soul, an awakened soul in the hotbar wears down into an
 * ascended core, and a floor stand placed from its item takes a blade and changes pose on a
 * sneaking use. After each test sneaking is released, the inventory cleared and effects removed,
 * so held items and hunger do not carry into the next test.
 */
package com.selvitec.blade.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvitec.Launched;
import com.selvitec.blade.entity.SelvitecStandEntity;

import java.util.List;

import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The blade's materials that turn into others, and the stand that shows a blade. */
class BladeMaterialsTest extends Launched {
    @AfterEach
    void cleanUp() {
        sneak(false);
        player.getInventory().clearContent();
        player.removeAllEffects();
        Launcher.tick(1);
    }

    @Test
    void aCrouchUseAwakensAGeodeAndAPlainUseDoesNot() {
        ItemStack geodes = new ItemStack(BladeMaterials.ABYSSAL_GEODE, 2);
        player.setItemInHand(InteractionHand.MAIN_HAND, geodes);
        // A plain use leaves both geodes in the stack.
        player.gameMode.useItem(player, level, geodes, InteractionHand.MAIN_HAND);
        assertEquals(2, geodes.getCount());
        sneak(true);
        player.gameMode.useItem(player, level, geodes, InteractionHand.MAIN_HAND);
        // A crouched use consumes one geode and puts an awakened soul into the inventory.
        assertEquals(1, player.getMainHandItem().getCount());
        assertTrue(player.getInventory().contains(new ItemStack(BladeMaterials.AWAKENED_SOUL)));
    }

    @Test
    void anAwakenedSoulInTheHotbarKeepsItsHolderHungryAndBurnsDownIntoAnAscendedCore() {
        ItemStack soul = new ItemStack(BladeMaterials.AWAKENED_SOUL);
        // With only 2 points of durability left, the wear runs out within the few ticks of the
        // test.
        soul.setDamageValue(soul.getMaxDamage() - 2);
        player.getInventory().setItem(4, soul);
        Launcher.tick(1);
        assertTrue(player.hasEffect(MobEffects.HUNGER));
        // One tick wears away one point, leaving the damage at maxDamage - 1.
        assertEquals(soul.getMaxDamage() - 1, soul.getDamageValue());
        // Three more ticks use up the last point, and hotbar slot 4 then holds an ascended core.
        Launcher.tick(3);
        assertEquals(BladeMaterials.ASCENDED_CORE, player.getInventory().getItem(4).getItem());
    }

    @Test
    void aStandPlacedOnTheFloorShowsABladeAndSneakingCyclesItsPose() {
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(StandItems.BLADE_STAND));
        // A click on the top face of the block below y 0, which is the floor at 70, 70.
        BlockHitResult floor = new BlockHitResult(new Vec3(70.5, 0, 70.5), Direction.UP, new BlockPos(70, -1, 70), false);
        assertTrue(player.gameMode.useItemOn(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND, floor).consumesAction());
        List<SelvitecStandEntity> stands = level.getEntitiesOfClass(SelvitecStandEntity.class, new AABB(68, -2, 68, 73, 3, 73));
        assertEquals(1, stands.size());
        SelvitecStandEntity stand = stands.get(0);
        assertTrue(player.getMainHandItem().isEmpty());
        // A wall stand does not go on a floor.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(StandItems.BLADE_STAND_WALL));
        // The wall stand's use on the same floor fails.
        assertEquals(InteractionResult.FAIL, player.gameMode.useItemOn(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND, floor));

        player.setItemInHand(InteractionHand.MAIN_HAND, SelvitecBladeTest.named("item.selvitec.yamato"));
        // Using the stand with a blade in hand moves the blade onto the stand.
        stand.interact(player, InteractionHand.MAIN_HAND, stand.position());
        assertTrue(player.getMainHandItem().isEmpty());
        assertEquals("item.selvitec.yamato", com.selvitec.blade.state.BladeState.of(stand.getItem()).getTranslationKey());
        Pose before = stand.getPose();
        sneak(true);
        // A sneaking use on a stand that holds a blade changes its pose.
        stand.interact(player, InteractionHand.MAIN_HAND, stand.position());
        assertFalse(before == stand.getPose());
    }
}
