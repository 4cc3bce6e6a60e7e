/*
 * Checks the cliff wyrm against a player and a pig, and checks the fang dagger. The first test
 * ticks until both a poison spit and a drop in health have been seen, then checks that the wyrm
 * cannot be poisoned and that it drops a fang. The second spawns a plain pig beside a wyrm and
 * checks that the pig has moved away. The third attacks a motionless spider with the dagger
 * through the client's game mode.
 */
package com.selvitec.creature.cliffwyrm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvitec.creature.CreatureTests;
import com.selvitec.creature.SelvitecCreatures;
import com.selvitec.registry.SelvitecItems;

import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.animal.pig.Pig;
import net.minecraft.world.entity.monster.spider.Spider;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/** The cliff wyrm: spits venom from afar and dives to bite, and animals flee it; its fang makes a poisoned dagger. */
class CliffWyrmTest {

    @Test
    void spitsVenomFromAfarThenDivesToBiteAndIsNotPoisonedItself() {
        ServerPlayer player = CreatureTests.playerAt(2850.5, 0, 2850.5);
        // The wyrm starts 12 blocks up and 16 blocks along z from the player.
        CliffWyrmEntity wyrm = CreatureTests.spawn(SelvitecCreatures.CLIFF_WYRM, 2850.5, 12, 2866.5);
        boolean spat = false;
        // The loop runs at most 400 ticks and stops once poison has been seen and health is more
        // than 4 below max.
        for (int i = 0; i < 400 && !(spat && player.getHealth() < player.getMaxHealth() - 4); i++) {
            Launcher.tick(1);
            spat |= player.hasEffect(MobEffects.POISON);
            // Health below 8 is reset to max minus 5, so repeated spits and bites cannot kill the
            // player before the loop ends.
            if (player.getHealth() < 8) player.setHealth(player.getMaxHealth() - 5);
        }
        assertTrue(spat, "its spit poisons");
        assertTrue(player.getHealth() < player.getMaxHealth() - 4, "its dive bites");
        // A 100-tick poison is refused at once, so hasEffect stays false.
        wyrm.addEffect(new MobEffectInstance(MobEffects.POISON, 100));
        assertFalse(wyrm.hasEffect(MobEffects.POISON));
        // A 100-point player hit is dealt, then 25 ticks pass before exactly one fang must lie
        // within 4 blocks.
        wyrm.hurtServer(CreatureTests.level(), player.damageSources().playerAttack(player), 100);
        Launcher.tick(25);
        assertEquals(1, CreatureTests.dropped(wyrm, 4, SelvitecItems.WYRM_FANG).size());
    }

    @Test
    void anAnimalNearbyRunsFromIt() {
        // A pig type is built on the spot from Pig::new under the vanilla pig key, and its pig is
        // spawned like any other entity.
        EntityType<Pig> pigs = EntityType.Builder.<Pig>of(Pig::new, MobCategory.CREATURE)
                .build(ResourceKey.create(Registries.ENTITY_TYPE, Identifier.withDefaultNamespace("pig")));
        Pig pig = CreatureTests.spawn(pigs, 2950.5, 0, 2950.5);
        // The wyrm spawns 4 blocks east of the pig. After 40 ticks the pig must be west of 2945,
        // more than 5.5 blocks from its start at 2950.5.
        CreatureTests.spawn(SelvitecCreatures.CLIFF_WYRM, 2954.5, 0, 2950.5);
        Launcher.tick(40);
        assertTrue(pig.getX() < 2945, "it ran to " + pig.getX());
    }

    @Test
    void aFangDaggerStabPoisons() {
        ServerPlayer player = CreatureTests.playerAt(2900.5, 0, 2900.5);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(SelvitecItems.FANG_DAGGER));
        Spider spider = CreatureTests.spawn(EntityTypes.SPIDER, 2900.5, 0, 2902);
        // With no AI the spider stays put, 1.5 blocks ahead and within reach.
        spider.setNoAi(true);
        Minecraft mc = Minecraft.getInstance();
        // The attack goes through the client's game mode as a click would, and one tick later the
        // spider carries the dagger's poison.
        mc.gameMode.attack(mc.player, spider);
        Launcher.tick(1);
        assertTrue(spider.hasEffect(MobEffects.POISON));
    }
}
