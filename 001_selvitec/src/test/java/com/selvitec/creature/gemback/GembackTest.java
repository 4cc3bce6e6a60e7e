/*
 * Tests the gemback through direct server calls. It can be carried off by a sneaking interaction
 * and released by using the captured item on a block. Its deepslate flag depends on spawn height,
 * its sparkle adds client particles, it backs away from a nearby player, and it drops one item
 * when killed. Interactions go straight to the entity or to the server player's game mode, with
 * Launched.sneak switched on only around the second interact.
 */
package com.selvitec.creature.gemback;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvitec.Launched;
import com.selvitec.creature.CreatureEffects;
import com.selvitec.creature.CreatureTests;
import com.selvitec.creature.SelvitecCreatures;
import com.selvitec.registry.SelvitecItems;

import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** The gemback: a shy sparkling cave creature, deepslate when deep, that a sneaking player can carry off. */
class GembackTest {

    /**
     * The first interact, made while standing, must leave the gemback in the world. Only the
     * sneaking interact removes it and puts a CAPTURED_GEMBACK stack into the main hand.
     */
    @Test
    void aSneakingEmptyHandPicksItUpAndTheCapturedItemLetsItOutAgain() {
        ServerPlayer player = CreatureTests.playerAt(2750.5, 0, 2750.5);
        GembackEntity gemback = SelvitecCreatures.GEMBACK.spawn(CreatureTests.level(), new BlockPos(2751, 0, 2751), EntitySpawnReason.COMMAND);
        assertFalse(gemback.getDeepslate());
        gemback.interact(player, InteractionHand.MAIN_HAND);
        assertFalse(gemback.isRemoved(), "a standing player does not pick it up");
        Launched.sneak(true);
        gemback.interact(player, InteractionHand.MAIN_HAND);
        Launched.sneak(false);
        assertTrue(gemback.isRemoved());
        ItemStack carried = player.getItemInHand(InteractionHand.MAIN_HAND);
        assertTrue(carried.is(SelvitecItems.CAPTURED_GEMBACK));

        // Using the carried stack on the top face of the block at y -1 must consume the stack. It
        // must also place exactly one gemback within one block of the space above that block.
        BlockPos floor = new BlockPos(2755, -1, 2755);
        player.gameMode.useItemOn(player, CreatureTests.level(), carried, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(floor), Direction.UP, floor, false));
        assertTrue(carried.isEmpty());
        assertEquals(1, CreatureTests.level().getEntitiesOfClass(GembackEntity.class, new AABB(floor.above()).inflate(1)).size());

        // Spawned at y -10, below zero, its shell reads as deepslate; the first gemback, spawned
        // at y 0, did not.
        GembackEntity deep = SelvitecCreatures.GEMBACK.spawn(CreatureTests.level(), new BlockPos(2760, -10, 2760), EntitySpawnReason.COMMAND);
        assertTrue(deep.getDeepslate(), "below the zero level its shell is deepslate");
        // The client's particle engine only shows the sparkle after a tick, so the count is
        // compared after Launcher.tick.
        int before = Minecraft.getInstance().particleEngine.countParticles();
        CreatureEffects.get().gembackSparkle(deep, deep.getX(), deep.getY() + 1, deep.getZ());
        Launcher.tick(1);
        assertTrue(Minecraft.getInstance().particleEngine.countParticles() > before);
    }

    /**
     * The gemback starts two blocks from the player and must be more than one block farther away
     * after 60 ticks. Then 100 damage kills it, and 25 ticks pass before exactly one GEMBACK item
     * is counted within 3 blocks.
     */
    @Test
    void shiesFromAPlayerAndDropsItsGemRockWhenKilled() {
        ServerPlayer player = CreatureTests.playerAt(2800.5, 0, 2800.5);
        GembackEntity gemback = CreatureTests.spawn(SelvitecCreatures.GEMBACK, 2802.5, 0, 2800.5);
        double start = gemback.distanceTo(player);
        Launcher.tick(60);
        assertTrue(gemback.distanceTo(player) > start + 1, "it backs away");
        gemback.hurtServer(CreatureTests.level(), player.damageSources().playerAttack(player), 100);
        Launcher.tick(25);
        assertEquals(1, CreatureTests.dropped(gemback, 3, SelvitecItems.GEMBACK).size());
    }
}
