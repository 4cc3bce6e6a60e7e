/*
 * Checks the blade's event hooks, mostly by calling the handler methods directly with fixed random
 * rolls instead of waiting on chance. It covers rank from hits, kill count and souls from
 * experience, named-blade drops from listed mobs, weathered blades on spawned zombies, the anvil's
 * refine and reforge, and advancements. Mobs spawn along x at z 60.5 through CreatureTests.spawn,
 * and done reads the player's progress on an advancement by its id. After each test the hand is
 * emptied, the rank attachment removed and health refilled, so rank and damage do not carry into
 * the next test.
 */
package com.selvitec.blade.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvitec.Launched;
import com.selvitec.creature.CreatureTests;
import com.selvitec.SelvitecMaxMod;
import com.selvitec.blade.attach.BladeAttachments;
import com.selvitec.blade.attach.ConcentrationRank;
import com.selvitec.blade.item.BladeMaterials;
import com.selvitec.blade.item.NamedBlades;
import com.selvitec.blade.state.BladeState;

import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** What fighting, killing and the anvil give a blade and its wielder: rank, kills, souls, drops, refines and advancements. */
class BladeEventsTest extends Launched {
    @AfterEach
    void cleanUp() {
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        player.removeAttached(BladeAttachments.RANK);
        player.setHealth(player.getMaxHealth());
        Launcher.tick(1);
    }

    static ItemStack named(String key) {
        return BladeDrops.named(key, level.registryAccess());
    }

    private static <T extends LivingEntity> T spawn(net.minecraft.world.entity.EntityType<T> type, double x) {
        return CreatureTests.spawn(type, x, 0, 60.5);
    }

    private static boolean done(String id) {
        // The id goes through SelvitecMaxMod.id to name the mod's own advancement;
        // getOrStartProgress also answers for an advancement never started.
        AdvancementHolder holder = level.getServer().getAdvancements().get(SelvitecMaxMod.id(id));
        return player.getAdvancements().getOrStartProgress(holder).isDone();
    }

    @Test
    void hitsRaiseTheAttackersRankOnItsClientAndBeingHitCostsARank() {
        Launcher.tick(1);
        // Counts HUD draws while the player has no rank, for comparison once the client holds a
        // rank.
        int unranked = hudDraws();
        LivingEntity skeleton = spawn(EntityTypes.SKELETON, 60.5);
        for (int i = 0; i < 3; i++) {
            // Resetting invulnerableTime lets each of the three hits register instead of being
            // absorbed by the hurt cooldown.
            skeleton.invulnerableTime = 0;
            skeleton.hurtServer(level, level.damageSources().playerAttack(player), 1F);
        }
        long now = level.getGameTime();
        // Three hits bring the attacker to rank D on the server.
        assertEquals(ConcentrationRank.ConcentrationRanks.D, BladeAttachments.rank(player).getRank(now));
        Launcher.tick(1);
        var client = Minecraft.getInstance();
        // One tick syncs the rank to the client player, which then reads 300 raw rank points.
        assertEquals(300, BladeAttachments.rank(client.player).getRawRankPoint());
        assertTrue(hudDraws() > unranked, "rank glyph and bar");
        // A single hit taken drops the rank back to NONE.
        player.hurtServer(level, level.damageSources().mobAttack(skeleton), 1F);
        assertEquals(ConcentrationRank.ConcentrationRanks.NONE, BladeAttachments.rank(player).getRank(level.getGameTime()));
    }

    @Test
    void aKillCountsOnTheMainHandBladeAndTheMobsExperienceFeedsItsSouls() {
        player.setItemInHand(InteractionHand.MAIN_HAND, named("item.selvitec.yamato"));
        LivingEntity skeleton = spawn(EntityTypes.SKELETON, 62.5);
        // 100 damage kills the skeleton outright, which counts one kill on the blade in the main
        // hand.
        skeleton.hurtServer(level, level.damageSources().playerAttack(player), 100F);
        BladeState blade = BladeState.of(player.getMainHandItem());
        assertEquals(1, blade.getKillCount());
        int souls = blade.getSoulPoints();
        // At no rank the souls equal the experience; the experience itself is left alone.
        assertEquals(10, SoulGain.onMobExperience(skeleton, 10));
        assertEquals(souls + 10, blade.getSoulPoints());
        LivingEntity stranger = spawn(EntityTypes.SKELETON, 64.5);
        // No player hurt this fresh skeleton, so its experience adds no souls.
        SoulGain.onMobExperience(stranger, 10);
        assertEquals(souls + 10, blade.getSoulPoints(), "no player hurt it");
    }

    @Test
    void listedMobsDropTheirNamedBladeWithinTheRateAndOnlyForABladeWielderWhereAsked() {
        LivingEntity ravager = spawn(EntityTypes.RAVAGER, 66.5);
        var source = level.damageSources().playerAttack(player);
        // The third argument is the roll; even a roll of 0.01 drops nothing while the hand is
        // empty.
        assertNull(BladeDrops.onDeath(ravager, source, 0.01F), "the raptor asks for a blade in hand");
        player.setItemInHand(InteractionHand.MAIN_HAND, named("item.selvitec.yamato"));
        // A roll of 0.06 is above the 5% rate, while 0.05 is exactly at the rate and drops the
        // raptor blade, so the roll may equal the rate.
        assertNull(BladeDrops.onDeath(ravager, source, 0.06F), "above the 5% rate");
        ItemEntity drop = BladeDrops.onDeath(ravager, source, 0.05F);
        assertEquals("item.selvitec.raptor", BladeState.of(drop.getItem()).getTranslationKey());
        // Discarding the drop keeps the item out of the world for later tests.
        drop.discard();
        // Magic damage has no player behind it, so even a roll of 0 drops nothing.
        assertNull(BladeDrops.onDeath(ravager, level.damageSources().magic(), 0F), "no player killed it");
    }

    @Test
    void aZombieSpawnsWithAWeatheredBladeOnALowRoll() {
        // A hard difficulty with large, fixed day and inhabited times, so only the roll passed in
        // decides the outcome.
        DifficultyInstance difficulty = new DifficultyInstance(Difficulty.HARD, 1_000_000L, 1_000_000L, 1F);
        Zombie zombie = EntityTypes.ZOMBIE.create(level, EntitySpawnReason.NATURAL);
        // A high roll of 0.99 gives no blade and leaves the hand empty, while a roll of 0 equips
        // one.
        assertNull(WeatheredSpawns.onFinalizeSpawn(zombie, difficulty, 0.99F));
        assertTrue(zombie.getMainHandItem().isEmpty());
        ItemStack blade = WeatheredSpawns.onFinalizeSpawn(zombie, difficulty, 0F);
        assertEquals("item.selvitec.weathered_blade", BladeState.of(blade).getTranslationKey());
        assertEquals(blade, zombie.getMainHandItem());
    }

    @Test
    void refiningWithSoulsRaisesRefineAndDurabilityAndGrantsTheRefineTip() {
        ItemStack left = named("item.selvitec.yamato");
        // With 30 levels the player can pay for all three souls.
        player.experienceLevel = 30;
        // Three souls raise the refine by 3 and cost 3 materials and 3 levels.
        AnvilCrafting.Outcome outcome = RefineHandler.update(left, new ItemStack(BladeMaterials.CORVUS_SOUL, 3), player);
        BladeState refined = BladeState.of(outcome.output());
        assertEquals(3, refined.getRefine());
        assertEquals(3, outcome.materialCost());
        assertEquals(3, outcome.cost());
        assertTrue(refined.getSoulPoints() > BladeState.of(left).getSoulPoints());
        // With levels for two souls only, two are used, at a cost the player can pay.
        player.experienceLevel = 2;
        AnvilCrafting.Outcome affordable = RefineHandler.update(left, new ItemStack(BladeMaterials.CORVUS_SOUL, 3), player);
        assertEquals(2, affordable.materialCost());
        assertEquals(2, affordable.cost());
        // A stick is no refine material, so update returns null.
        assertNull(RefineHandler.update(left, new ItemStack(net.minecraft.world.item.Items.STICK), player));
        // onRepair is the step of taking the output out, which grants the refine tip.
        RefineHandler.onRepair(player, left, new ItemStack(BladeMaterials.CORVUS_SOUL, 3), outcome.output());
        assertTrue(done("tips/refine"));
        player.experienceLevel = 0;
    }

    @Test
    void reforgingTurnsTheMatchingBrokenBladeIntoTheRecipesResultAndGrantsTheReforgeTip() {
        // Takes the first creative stack that carries REQUIRED_BLADE and uses it as the reforge
        // material.
        ItemStack material = NamedBlades.creativeStacks(level.registryAccess()).stream()
                .filter(s -> s.has(com.selvitec.blade.state.RecipeComponents.REQUIRED_BLADE)).findFirst().orElseThrow();
        ItemStack broken = named("item.selvitec.simple.white");
        // An unbroken blade does not match the recipe, so update returns null.
        assertNull(AnvilCrafting.update(broken, material, level.registryAccess()), "the recipe asks for a broken blade");
        BladeState.of(broken).setBroken(true);
        AnvilCrafting.Outcome outcome = AnvilCrafting.update(broken, material, level.registryAccess());
        assertNotNull(outcome);
        assertFalse(BladeState.of(outcome.output()).isBroken());
        AnvilCrafting.onRepair(player, broken, material);
        assertTrue(done("tips/reforge"));
    }

    @Test
    void holdingANamedBladeGrantsItsAdvancement() {
        // One tick spent holding the ruby blade grants its advancement but not the one for another
        // blade.
        player.setItemInHand(InteractionHand.MAIN_HAND, named("item.selvitec.ex.ruby"));
        Launcher.tick(1);
        assertTrue(done("blade/ex/ruby"));
        assertFalse(done("blade/ex/tukumo"));
    }
}
