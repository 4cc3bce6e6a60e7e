/*
 * Tests the Rimefang in combat and its crystal as an item. The Rimefang wakes for a nearby player,
 * attacks from range with ice and lands close-range blows. It drops its crystal unless fire melted
 * it first. A held RIME_CRYSTAL breathes ice that chills whatever is ahead, blocks attacks, wears
 * the stack down and mends it when idle. Combat runs as bounded tick loops that stop once the
 * expected outcome is seen. The held crystal is used through the server game mode and ended with
 * releaseUsingItem.
 */
package com.selvitec.creature.rimefang;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvitec.creature.CreatureTests;
import com.selvitec.creature.SelvitecCreatures;
import com.selvitec.creature.frozen.Freezing;
import com.selvitec.registry.SelvitecItems;

import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.monster.spider.Spider;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** The Rimefang and its crystal. */
class RimefangTest {

    @Test
    void wakesForAPlayerAndFightsWithIceFromAfarAndClawsUpClose() {
        ServerPlayer player = CreatureTests.playerAt(2200.5, 0, 2200.5);
        RimefangEntity rimefang = CreatureTests.spawn(SelvitecCreatures.RIMEFANG, 2208.5, 0, 2200.5);
        boolean ranged = false;
        // The loop ends after 300 ticks, or once a ranged attack has been seen and the player is
        // more than 8 below maximum health. ranged is sticky: it becomes true the first time an
        // ice ball or ice breath appears within 12 blocks.
        for (int i = 0; i < 300 && !(ranged && player.getHealth() < player.getMaxHealth() - 8); i++) {
            Launcher.tick(1);
            ranged |= !CreatureTests.level().getEntitiesOfClass(IceBallEntity.class, rimefang.getBoundingBox().inflate(12)).isEmpty()
                    || !CreatureTests.level().getEntitiesOfClass(IceBreathEntity.class, rimefang.getBoundingBox().inflate(12)).isEmpty();
            // Health below 6 is reset to 9 under the maximum, so the player survives the whole
            // loop but is still under the stop threshold. With a maximum of 20 this sets 11, below
            // the 12 the loop waits for.
            if (player.getHealth() < 6) player.setHealth(player.getMaxHealth() - 9);
        }
        assertTrue(rimefang.getActive());
        assertTrue(rimefang.bossBar().isVisible());
        assertTrue(ranged, "from afar it breathes ice or hurls an ice ball");
        assertTrue(player.getHealth() < player.getMaxHealth() - 8, "its blows land");
    }

    @Test
    void dropsItsCrystalUnlessFireMeltedIt() {
        ServerLevel level = CreatureTests.level();
        ServerPlayer player = CreatureTests.playerAt(2250.5, 40, 2250.5);
        RimefangEntity whole = CreatureTests.spawn(SelvitecCreatures.RIMEFANG, 2240.5, 0, 2240.5);
        RimefangEntity burnt = CreatureTests.spawn(SelvitecCreatures.RIMEFANG, 2260.5, 0, 2260.5);
        // Fire where it stands melts its crystal.
        BlockPos fire = burnt.blockPosition();
        // Placing the fire block and removing it after one tick is enough to take the burnt
        // Rimefang's crystal.
        level.setBlockAndUpdate(fire, Blocks.FIRE.defaultBlockState());
        Launcher.tick(1);
        level.removeBlock(fire, false);
        assertFalse(burnt.getHasCrystal());
        whole.hurtServer(level, player.damageSources().playerAttack(player), Float.MAX_VALUE);
        // invulnerableTime is reset so that any hurt cooldown left over from the fire tick cannot
        // absorb the killing blow.
        burnt.invulnerableTime = 0;
        burnt.hurtServer(level, player.damageSources().playerAttack(player), Float.MAX_VALUE);
        // 45 ticks let both deaths finish before drops are counted within 4 blocks. The whole
        // Rimefang must leave one crystal and the burnt one none.
        Launcher.tick(45);
        assertEquals(1, CreatureTests.dropped(whole, 4, SelvitecItems.RIME_CRYSTAL).size());
        assertEquals(0, CreatureTests.dropped(burnt, 4, SelvitecItems.RIME_CRYSTAL).size());
    }

    @Test
    void aHeldCrystalBreathesIceThatChillsWhatIsAheadWearingTheCrystalThenMendsIt() {
        ServerPlayer player = CreatureTests.playerAt(2300.5, 0, 2300.5);
        player.setYRot(0);
        player.setXRot(0);
        ItemStack crystal = new ItemStack(SelvitecItems.RIME_CRYSTAL);
        player.setItemInHand(InteractionHand.MAIN_HAND, crystal);
        Spider spider = CreatureTests.spawn(EntityTypes.SPIDER, 2300.5, 0, 2304.5);
        spider.setNoAi(true);
        player.gameMode.useItem(player, CreatureTests.level(), crystal, InteractionHand.MAIN_HAND);
        Launcher.tick(10);
        assertTrue(IceBreaths.isUsing(player));
        assertEquals(1, CreatureTests.level().getEntitiesOfClass(IceBreathEntity.class, player.getBoundingBox().inflate(2)).size());
        assertTrue(Freezing.freezeProgress(spider) > 0, "the cone chills what stands in it");
        // After ten ticks of breathing the damage must be at least 40; a wear of 4 per tick, for
        // example, gives exactly 40.
        assertTrue(crystal.getDamageValue() >= 40, "the crystal wears " + IceBreaths.WEAR + " a tick");
        // Nothing else can be done while breathing.
        float health = spider.getHealth();
        // invulnerableTime is zeroed, so unchanged health can only mean the client attack was
        // refused while breathing.
        spider.invulnerableTime = 0;
        Minecraft.getInstance().gameMode.attack(Minecraft.getInstance().player, spider);
        Launcher.tick(1);
        assertEquals(health, spider.getHealth());

        // Releasing the item ends the breath. One tick later, no breath is tracked for the player
        // and no breath entity remains near him.
        player.releaseUsingItem();
        Launcher.tick(1);
        assertNull(IceBreaths.breath(player));
        assertTrue(CreatureTests.level().getEntitiesOfClass(IceBreathEntity.class, player.getBoundingBox().inflate(2)).isEmpty());
        // Ten idle ticks must lower the damage value by exactly ten.
        int worn = crystal.getDamageValue();
        Launcher.tick(10);
        assertEquals(worn - 10, crystal.getDamageValue(), "an idle crystal mends one a tick");
    }
}
