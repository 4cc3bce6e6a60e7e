/*
 * Drives a spawned Stoneshaper through two boss scenarios on the shared test level, advancing the
 * game with Launcher.tick between actions and assertions. The first test checks three things in
 * turn: a 10-point blow leaves him calm, and a further 30-point blow makes him fight, hit the
 * player, show a visible green boss bar and start boss music bound to him. The second checks that
 * an incoming arrow sets his active ability to the guard and is removed, and that he regains
 * health once HEAL_PAUSE plus 20 ticks pass without a hit. Each test spawns at its own distant
 * coordinates.
 */
package com.selvitec.creature.stoneshaper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvitec.client.creature.boss.BossMusicPlayer;
import com.selvitec.client.creature.boss.StoneshaperBossMusic;
import com.selvitec.creature.CreatureTests;
import com.selvitec.creature.SelvitecCreatures;

import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.projectile.arrow.Arrow;

import org.junit.jupiter.api.Test;

/** The Stoneshaper as a boss: he fights back once hurt enough, hurls boulders, guards, and heals when left alone. */
class StoneshaperBossTest {

    @Test
    void hurtBelowFourFifthsHeFightsWithBouldersUnderAGreenBarAndMusic() {
        ServerLevel level = CreatureTests.level();
        ServerPlayer player = CreatureTests.playerAt(3400.5, 0, 3408.5);
        StoneshaperEntity boss = CreatureTests.spawn(SelvitecCreatures.STONESHAPER, 3400.5, 0, 3400.5);
        boss.hurtServer(level, player.damageSources().playerAttack(player), 10);
        Launcher.tick(20);
        assertTrue(!boss.isFighting(), "a light blow is not worth a fight");
        // Clears the hurt-immunity window left by the first blow; without it the 30-point hit
        // could be ignored and he would never be provoked.
        boss.invulnerableTime = 0;
        boss.hurtServer(level, player.damageSources().playerAttack(player), 30);
        // Ticks one at a time for at most 400 ticks and stops as soon as the player has lost any
        // health, so the health assertion fails only if no boulder lands within that bound.
        for (int i = 0; i < 400 && player.getHealth() >= player.getMaxHealth(); i++) Launcher.tick(1);
        assertTrue(boss.isFighting());
        assertTrue(player.getHealth() < player.getMaxHealth(), "his boulders land");
        assertEquals(BossEvent.BossBarColor.GREEN, boss.bossBar().getColor());
        assertTrue(boss.bossBar().isVisible());
        StoneshaperBossMusic music = assertInstanceOf(StoneshaperBossMusic.class, BossMusicPlayer.current());
        assertTrue(music.isPlaying() && music.getBoss() == boss);
    }

    @Test
    void aProjectileComingAtHimIsStoppedByAGuardAndHeHealsWhenLeftAlone() {
        ServerLevel level = CreatureTests.level();
        ServerPlayer player = CreatureTests.playerAt(3500.5, 0, 3520.5);
        StoneshaperEntity boss = CreatureTests.spawn(SelvitecCreatures.STONESHAPER, 3500.5, 0, 3500.5);
        Launcher.tick(2);
        Arrow arrow = CreatureTests.spawn(EntityTypes.ARROW, 3500.5, 1, 3506.5);
        // Sends the arrow toward -Z at 1.2 blocks per tick, straight at the boss six blocks away,
        // so it arrives well inside the 20-tick loop.
        arrow.setDeltaMovement(0, 0, -1.2);
        boolean guarded = false;
        // Polls every tick because the guard is the active ability only while it lasts; a single
        // check after 20 ticks could miss it.
        for (int i = 0; i < 20 && !guarded; i++) {
            Launcher.tick(1);
            guarded = boss.getActiveAbilityType() == StoneshaperEntity.GUARD_ABILITY;
        }
        assertTrue(guarded);
        Launcher.tick(10);
        assertTrue(arrow.isRemoved(), "the arrow breaks on his guard");

        boss.hurtServer(level, player.damageSources().playerAttack(player), 10);
        float hurt = boss.getHealth();
        // Twenty ticks beyond HEAL_PAUSE leave room for at least one heal after the quiet period
        // that follows the last hit.
        Launcher.tick(StoneshaperEntity.HEAL_PAUSE + 20);
        assertTrue(boss.getHealth() > hurt);
    }
}
