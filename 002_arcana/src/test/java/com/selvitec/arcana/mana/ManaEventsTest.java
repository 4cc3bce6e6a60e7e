/*
 * Each test sets off an ordinary game action on the test player and checks the mod's arcana data
 * or effects afterwards. The actions are incoming damage through CommonHooks, block clicks through
 * the client's game mode, item-use finish events posted on the event bus, sleeping, and the
 * active-circle limit. Config fields a test changes are restored in finally blocks, so other tests
 * see the defaults. Launcher.tick gives the server time to act between a client action and the
 * check that follows it.
 */
package com.selvitec.arcana.mana;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvitec.arcana.SpellKit;
import com.selvitec.arcana.block.ModBlocks;
import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.platform.damage.DamageContainer;
import com.selvitec.arcana.platform.event.CommonHooks;
import com.selvitec.arcana.platform.event.LivingEntityUseItemEvent;
import com.selvitec.arcana.platform.event.NeoForge;
import com.selvitec.arcana.potion.ModEffects;
import com.selvitec.arcana.tile.ArcaneCircleTileEntity;
import com.selvitec.arcana.util.EffectUtil;
import com.selvitec.arcana.util.Utils;

import java.util.List;
import java.util.UUID;

import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** How the game's own moments (a hit, a click, a drink, a night's sleep) act on a player's arcana. */
class ManaEventsTest extends SpellKit {

    @Test
    void anyHitBleedsUnlessOnlyDaggersMayCutThePlayer() {
        var player = Launcher.player();
        // With the flag at its default, where only daggers cause bleeding, a generic 1-point hit
        // leaves no bleeding buff.
        CommonHooks.onEntityIncomingDamage(player, new DamageContainer(player.damageSources().generic(), 1f));
        assertFalse(EffectUtil.hasBuff(player, ModEffects.BLEEDING.getDelegate()));
        // Turning the flag off and restoring it to true in finally keeps a failing hook call from
        // leaving the config changed for other tests.
        MTConfig.BLEEDING_FROM_DAGGER_ONLY = false;
        try {
            CommonHooks.onEntityIncomingDamage(player, new DamageContainer(player.damageSources().generic(), 1f));
        } finally {
            MTConfig.BLEEDING_FROM_DAGGER_ONLY = true;
        }
        assertTrue(EffectUtil.hasBuff(player, ModEffects.BLEEDING.getDelegate()));
    }

    @Test
    void rightClickClaimsAnUnownedCircleOnly() {
        var mc = Minecraft.getInstance();
        BlockPos pos = new BlockPos(3, 0, -6);
        // Flag 3 both updates neighbours and sends the change to clients, so the client can see
        // the circle it clicks.
        Launcher.level().setBlock(pos, ModBlocks.arcane_circle.get().defaultBlockState(), 3);
        var circle = (ArcaneCircleTileEntity) Launcher.level().getBlockEntity(pos);
        var hit = new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
        // The click goes through the client's game mode as a real right-click would. The tick lets
        // the server handle it before the owner is read.
        mc.gameMode.useItemOn(mc.player, InteractionHand.MAIN_HAND, hit);
        Launcher.tick(1);
        assertEquals(Launcher.player().getUUID(), circle.getCasterUUID());
        UUID owner = UUID.randomUUID();
        // A random owner makes the circle already claimed, so the same click must leave that owner
        // in place.
        circle.setCasterUUID(owner);
        mc.gameMode.useItemOn(mc.player, InteractionHand.MAIN_HAND, hit);
        Launcher.tick(1);
        assertEquals(owner, circle.getCasterUUID());
        Launcher.level().removeBlock(pos, false);
    }

    @Test
    void milkClearsArcaneBuffs() {
        var player = Launcher.player();
        var arcana = Utils.getPlayerArcana(player);
        arcana.setDamageExchangeUses(3);
        // Finishing a glass bottle is the control case: only the milk bucket should clear the
        // count of 3.
        NeoForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Finish(player, new ItemStack(Items.GLASS_BOTTLE)));
        assertEquals(3, arcana.getDamageExchangeUses());
        NeoForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Finish(player, new ItemStack(Items.MILK_BUCKET)));
        assertEquals(0, arcana.getDamageExchangeUses());
        // The client player's arcana also reads 0 right after the milk, with no tick in between.
        assertEquals(0, Utils.getPlayerArcana(Minecraft.getInstance().player).getDamageExchangeUses());
    }

    @Test
    void sleepingThroughTheNightRefillsManaButWakingInItDoesNot() {
        var mc = Minecraft.getInstance();
        var player = Launcher.player();
        var arcana = Utils.getPlayerArcana(player);
        BlockPos bed = new BlockPos(2, 0, -2);
        Launcher.level().setBlock(bed, Blocks.RED_BED.defaultBlockState(), 3);
        var hit = new BlockHitResult(Vec3.atCenterOf(bed), Direction.UP, bed, false);
        // Thunder is off and day time is 18000, which is midnight, so the bed can be slept in.
        // Stored mana starts at 0 so that any refill shows.
        Launcher.level().setThunderLevel(0);
        Launcher.level().setDayTime(18000);
        arcana.setStoredMana(0);
        mc.gameMode.useItemOn(mc.player, InteractionHand.MAIN_HAND, hit);
        Launcher.tick(1);
        assertTrue(player.isSleeping());
        // A hit wakes the player in the night.
        player.hurtServer(Launcher.level(), player.damageSources().generic(), 1);
        assertFalse(player.isSleeping());
        // Being woken by the hit does not count as a full night, so mana stays at 0.
        assertEquals(0, arcana.getStoredMana());
        // Lying in bed until the night passes.
        mc.gameMode.useItemOn(mc.player, InteractionHand.MAIN_HAND, hit);
        // 102 ticks cover the 100 ticks a player must sleep before the night is skipped, plus room
        // for the click to reach the server.
        Launcher.tick(102);
        assertFalse(player.isSleeping(), "morning wakes the player");
        assertEquals(arcana.getMaxMana(), arcana.getStoredMana());
        Launcher.level().removeBlock(bed, false);
    }

    @Test
    void aCasterRunsNoMoreCirclesOfAKindThanItsLimit() {
        // Names and limits are parallel lists: the alarm ward circle may run at most one at a time
        // per caster.
        MTConfig.ACTIVE_MAGIC_CIRCLE_NAMES = List.of("selvitec:circle_alarm_ward");
        MTConfig.ACTIVE_MAGIC_CIRCLE_LIMITS = List.of(1);
        try {
            UUID caster = UUID.randomUUID();
            BlockPos first = new BlockPos(5, 0, -6);
            BlockPos second = new BlockPos(7, 0, -6);
            Launcher.level().setBlock(first, ModBlocks.alarmBoundaryArcaneCircle.get().defaultBlockState(), 3);
            Launcher.level().setBlock(second, ModBlocks.alarmBoundaryArcaneCircle.get().defaultBlockState(), 3);
            var a = Launcher.level().getBlockEntity(first);
            var b = Launcher.level().getBlockEntity(second);
            // The first circle takes the caster's one slot. The second is refused for the same
            // caster but allowed for a different UUID, so the limit counts per caster.
            assertTrue(ActiveCircleConfig.tryToOperate(a, caster));
            assertFalse(ActiveCircleConfig.tryToOperate(b, caster));
            assertTrue(ActiveCircleConfig.tryToOperate(b, UUID.randomUUID()));
            // Once the first has been idle past the replacement time, the second takes its place.
            Launcher.tick(MTConfig.ACTIVE_MAGIC_CIRCLE_REPLACEMENT_TIME + 1);
            assertTrue(ActiveCircleConfig.tryToOperate(b, caster));
            // Once the second circle has taken over, the first is the one refused, so the caster
            // still runs only one.
            assertFalse(ActiveCircleConfig.tryToOperate(a, caster));
            Launcher.level().removeBlock(first, false);
            Launcher.level().removeBlock(second, false);
        } finally {
            // Emptying both lists and clearing the record of active circles returns the limit
            // system to an unconfigured state for other tests.
            MTConfig.ACTIVE_MAGIC_CIRCLE_NAMES = List.of();
            MTConfig.ACTIVE_MAGIC_CIRCLE_LIMITS = List.of();
            ActiveCircleConfig.clearActiveCircles();
        }
    }
}
