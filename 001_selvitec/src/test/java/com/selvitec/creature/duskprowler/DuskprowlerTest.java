/*
 * Checks the duskprowler and its howler across day and night, and checks the crescent moon paw.
 * Each test sets the level's day time itself, and the field and AfterEach put it back; 14000 is
 * used for night and 1000 for day. The pack tests follow targets and the night form. The drop test
 * kills one prowler by night and one by day, and the last test uses a paw on a spider and checks
 * the effect, the durability and the cooldown shared by all paws.
 */
package com.selvitec.creature.duskprowler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvitec.creature.CreatureTests;
import com.selvitec.creature.SelvitecCreatures;
import com.selvitec.registry.SelvitecItems;

import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.monster.spider.Spider;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.scores.PlayerTeam;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Duskprowlers: harmless by day, a hunting pack at night, and the moon's paws they leave. */
class DuskprowlerTest {
    /**
     * Read when the test instance is built, before any change. JUnit builds one instance per test
     * method by default, so each test restores the time it started with.
     */
    private final long time = CreatureTests.level().getDayTime();

    @AfterEach
    void restoreTime() {
        // Puts back the time read when this test's instance was built.
        CreatureTests.level().setDayTime(time);
    }

    @Test
    void atNightTheHowlerCallsItsPackAndHuntsAndByDayItLetsGo() {
        ServerLevel level = CreatureTests.level();
        ServerPlayer player = CreatureTests.playerAt(2950.5, 0, 2950.5);
        level.setDayTime(14000);
        DuskprowlerHowlerEntity howler = CreatureTests.spawn(SelvitecCreatures.DUSKPROWLER_HOWLER, 2956.5, 0, 2950.5);
        // Up to 300 ticks, stopping at the first damage the player takes.
        for (int i = 0; i < 300 && player.getHealth() == player.getMaxHealth(); i++) Launcher.tick(1);
        assertTrue(howler.getNightForm());
        // Counts the DuskprowlerEntity within 20 blocks of the howler's block.
        assertEquals(2, level.getEntitiesOfClass(DuskprowlerEntity.class, new AABB(howler.blockPosition()).inflate(20)).size(),
                "its howl calls two more");
        assertTrue(player.getHealth() < player.getMaxHealth(), "the pack attacks");

        // 24000 + 1000 is time 1000 on the next day, so time moves forward into morning. One tick
        // is enough for the night form to end and the target to be cleared.
        level.setDayTime(24000 + 1000);
        Launcher.tick(1);
        assertFalse(howler.getNightForm());
        assertNull(howler.getTarget());
    }

    @Test
    void atNightItSparesTheTeammateThatHurtIt() {
        ServerLevel level = CreatureTests.level();
        // The player stands 100 blocks away along z, so the only hit on the prowler comes from its
        // mate.
        CreatureTests.playerAt(2900.5, 0, 2800.5);
        level.setDayTime(14000);
        DuskprowlerEntity hurt = CreatureTests.spawn(SelvitecCreatures.DUSKPROWLER, 2900.5, 0, 2900.5);
        DuskprowlerEntity mate = CreatureTests.spawn(SelvitecCreatures.DUSKPROWLER, 2902.5, 0, 2900.5);
        // Both prowlers join one scoreboard team by their scoreboard names, which makes them
        // teammates.
        PlayerTeam pack = level.getScoreboard().addPlayerTeam("duskprowler_pack");
        level.getScoreboard().addPlayerToTeam(hurt.getScoreboardName(), pack);
        level.getScoreboard().addPlayerToTeam(mate.getScoreboardName(), pack);
        Launcher.tick(2);
        // The mate hits the other prowler directly. Five ticks later the hurt one is in night form
        // but has not targeted its mate.
        mate.doHurtTarget(level, hurt);
        Launcher.tick(5);
        assertTrue(hurt.getNightForm());
        assertNotSame(mate, hurt.getTarget(), "a teammate's hit is forgiven");
        // Both prowlers are discarded from an 8-block box around them.
        CreatureTests.clear(2900.5, 0, 2900.5, 8);
    }

    @Test
    void killedInItsNightFormItLeavesThePawOfTheMoonsPhase() {
        ServerLevel level = CreatureTests.level();
        // The player stands on a block 30 up, above where the prowlers spawn.
        ServerPlayer player = CreatureTests.playerAt(3000.5, 30, 3000.5);
        // This is night on day 3, three whole days of 24000 plus 14000; the kill there must drop
        // the crescent paw.
        level.setDayTime(3 * 24000 + 14000);
        DuskprowlerEntity night = CreatureTests.spawn(SelvitecCreatures.DUSKPROWLER, 3000.5, 0, 3010.5);
        Launcher.tick(2);
        night.hurtServer(level, player.damageSources().playerAttack(player), 100);
        // Thirty ticks pass after the kill before exactly one crescent paw must lie within 4
        // blocks.
        Launcher.tick(30);
        assertEquals(1, CreatureTests.dropped(night, 4, SelvitecItems.CRESCENT_MOON_PAW).size());

        // Time 1000 on day 4 is daytime, so the prowler killed now must drop none of the moon
        // paws.
        level.setDayTime(4 * 24000 + 1000);
        DuskprowlerEntity day = CreatureTests.spawn(SelvitecCreatures.DUSKPROWLER, 3020.5, 0, 3020.5);
        Launcher.tick(2);
        day.hurtServer(level, player.damageSources().playerAttack(player), 100);
        Launcher.tick(30);
        for (var paw : SelvitecItems.MOON_PAWS) assertTrue(CreatureTests.dropped(day, 4, paw).isEmpty());
    }

    @Test
    void aRaisedCrescentPawMakesThoseAroundBrittleAndRestsEveryPaw() {
        ServerPlayer player = CreatureTests.playerAt(3050.5, 0, 3050.5);
        ItemStack paw = new ItemStack(SelvitecItems.CRESCENT_MOON_PAW);
        player.setItemInHand(InteractionHand.MAIN_HAND, paw);
        Spider spider = CreatureTests.spawn(EntityTypes.SPIDER, 3053.5, 0, 3050.5);
        spider.setNoAi(true);
        // The paw is used through the player's server game mode, as a right click would be, with
        // the spider 3 blocks away.
        player.gameMode.useItem(player, CreatureTests.level(), paw, InteractionHand.MAIN_HAND);
        assertTrue(spider.hasEffect(MoonEffects.BRITTLE));
        // One use costs the paw one point of durability.
        assertEquals(1, paw.getDamageValue());
        // The cooldown is checked on the full moon paw, not the one used, so using one paw puts
        // the other paws on cooldown too.
        assertTrue(player.getCooldowns().isOnCooldown(new ItemStack(SelvitecItems.FULL_MOON_PAW)));
        // Brittle makes each hit count a fifth more.
        assertEquals(12F, MoonEffects.brittleDamage(spider, spider.damageSources().generic(), 10F), 1.0E-4F);
    }
}
