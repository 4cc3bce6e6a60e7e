/*
 * Checks the exchange spells, each infused from two powdered emeralds plus a third powder that
 * selects the spell. Circles laid by infuse are left to tick and judged by the items dropped on
 * them, the blocks below them, mana, or a second player. Scrolls made by scroll are cast and
 * judged by passing damage through the incoming damage hook. Each test works near its own x
 * between 5000 and 5600 so the circles stay apart. Expected amounts are read from MTConfig, so
 * they follow the configured costs and gains.
 */
package com.selvitec.arcana.tile.exchange;

import static org.junit.jupiter.api.Assertions.*;

import com.selvitec.arcana.SpellKit;
import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.entity.butterfly.SafeFakePlayer;
import com.selvitec.arcana.item.ModItems;
import com.selvitec.arcana.item.catalysts.PowderedCatalyst;
import com.selvitec.arcana.platform.damage.DamageContainer;
import com.selvitec.arcana.platform.event.CommonHooks;
import com.selvitec.arcana.potion.ModEffects;
import com.selvitec.arcana.util.EffectUtil;
import com.selvitec.arcana.util.Utils;

import java.util.List;
import java.util.UUID;

import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.skeleton.Skeleton;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The exchange spells (two powdered emeralds and a third catalyst): circles that trade one thing
 * for another, and scrolls that trade harm.
 */
class ExchangeSpellsTest extends SpellKit {

    /**
     * Powdered emerald is read once in powders before any test runs; every spell here uses two of
     * it.
     */
    private static Item E;

    @BeforeAll
    static void powders() {
        E = ModItems.powderedEmerald.get();
    }

    /**
     * Drops the stack at the block's centre, 0.1 above it, with no motion so it stays on the
     * circle.
     */
    private static ItemEntity drop(BlockPos c, ItemStack stack) {
        ItemEntity item = new ItemEntity(level(), c.getX() + 0.5, c.getY() + 0.1, c.getZ() + 0.5, stack);
        item.setDeltaMovement(0, 0, 0);
        level().addFreshEntity(item);
        return item;
    }

    /**
     * Finds items within one block of the circle block by growing that block's box by 1 on every
     * side.
     */
    private static List<ItemEntity> itemsOn(BlockPos c) {
        return level().getEntitiesOfClass(ItemEntity.class, new AABB(c).inflate(1));
    }

    @Test
    void catalystExchangeRerollsPowdersForMana() {
        ready();
        stand(5000.5, 0, -3);
        // Three emeralds select the catalyst exchange. The returned position is where the powders
        // are dropped.
        BlockPos c = infuse(new BlockPos(5000, 0, 0), false, E, E, E);
        drop(c, new ItemStack(ModItems.powderedIron.get(), 3));
        int before = mana();
        // One scan: the powders it gives land on the circle and would be exchanged at the next.
        Launcher.tick(MTConfig.CATALYST_EXCHANGE_BLOCK_CYCLE);
        List<ItemEntity> items = itemsOn(c);
        // Three iron powders must become three single powdered catalysts, each charged
        // CATALYST_EXCHANGE_MANA_COST. With a cost of 10, for example, mana falls by 30.
        assertEquals(3, items.size());
        assertTrue(items.stream().allMatch(i -> i.getItem().getItem() instanceof PowderedCatalyst && i.getItem().getCount() == 1));
        assertEquals(3 * MTConfig.CATALYST_EXCHANGE_MANA_COST, before - mana());
        discard(items);
    }

    @Test
    void wearExchangeMendsTheMostWornFromTheLeastWorn() {
        ready();
        stand(5100.5, 0, -3);
        BlockPos c = infuse(new BlockPos(5100, 0, 0), false, E, E, ModItems.powderedDiamond.get());
        ItemStack worn = new ItemStack(Items.IRON_SWORD);
        // The worn sword carries 100 damage and the fresh one 10. Their sum must stay 110, so the
        // spell moves wear from one to the other rather than removing it.
        worn.setDamageValue(100);
        ItemStack fresh = new ItemStack(Items.DIAMOND_SWORD);
        fresh.setDamageValue(10);
        drop(c, worn);
        drop(c, fresh);
        Launcher.tick(21);
        assertTrue(worn.getDamageValue() < 100);
        // The dropped stacks are the same objects read here, so their damage values show the
        // spell's change.
        assertEquals(110, worn.getDamageValue() + fresh.getDamageValue());
        discard(itemsOn(c));
    }

    @Test
    void woundExchangeTurnsAHitIntoMana() {
        var p = ready();
        stand(5200.5, 0, 0.5);
        // Iron as the third powder gives the damage exchange scroll, cast at a circle 3 blocks
        // south of the player.
        cast(scroll(new BlockPos(5200, 0, 3), E, E, ModItems.powderedIron.get()));
        // The cast grants 5 uses. The single hit below spends one, leaving 4.
        assertEquals(5, Utils.getPlayerArcana(p).getDamageExchangeUses());
        int before = mana();
        DamageContainer hit = new DamageContainer(p.damageSources().generic(), 8);
        // An 8-damage generic hit goes straight through the incoming damage hook, and the
        // container is read afterwards. Its damage must fall to DAMAGE_EXCHANGE_REDUCE_TO, and the
        // player must gain 8 × DAMAGE_EXCHANGE_MANA_GAIN mana.
        CommonHooks.onEntityIncomingDamage(p, hit);
        assertEquals(MTConfig.DAMAGE_EXCHANGE_REDUCE_TO, hit.getNewDamage(), 1e-6);
        assertEquals(8 * MTConfig.DAMAGE_EXCHANGE_MANA_GAIN, mana() - before);
        assertEquals(4, Utils.getPlayerArcana(p).getDamageExchangeUses());
    }

    @Test
    void chronalExchangeGivesManaByItsDay() {
        var p = ready();
        stand(5300.5, 0, -3);
        infuse(new BlockPos(5300, 0, 0), false, E, E, ModItems.powderedQuartz.get());
        // Stored mana is set to 50000 so any gain is measured from a known start.
        Utils.getPlayerArcana(p).setStoredMana(50000);
        // Regeneration is held back, so only the circle changes the mana.
        EffectUtil.buff(p, ModEffects.MANA_TAKEN_COOLDOWN.getDelegate(), false, 1000, false);
        // One block cycle plus a tick, so the circle has acted once.
        Launcher.tick(MTConfig.CHRONAL_EXCHANGE_BLOCK_CYCLE + 1);
        // Early in its day the circle gives nearly the whole gain.
        assertTrue(mana() > 50000 && mana() <= 50000 + MTConfig.CHRONAL_EXCHANGE_MANA_GAIN_LOSS, "mana " + mana());
    }

    @Test
    void alchemicalExchangeRewritesTheColumnBelowWithinEachClass() {
        ready();
        stand(5400.5, 0, -3);
        BlockPos c = infuse(new BlockPos(5400, 0, 0), false, E, E, ModItems.powderedGold.get());
        int before = mana();
        Launcher.tick(200);
        assertTrue(before > mana(), "the rewrite costs mana");
        // Expected classes for the four layers below the circle, top down: grass, dirt, dirt,
        // stone.
        List<List<? extends String>> classes = List.of(MTConfig.ALCHEMICAL_GRASS_CLASS, MTConfig.ALCHEMICAL_DIRT_CLASS,
                MTConfig.ALCHEMICAL_DIRT_CLASS, MTConfig.ALCHEMICAL_STONE_CLASS);
        // layer runs from 1 to 4 and indexes classes at layer − 1. Each layer's block must be in
        // its class by registry id. The block two east and two north at the same depth must be the
        // same block.
        for (int layer = 1; layer <= classes.size(); layer++) {
            Block block = level().getBlockState(c.below(layer)).getBlock();
            assertTrue(classes.get(layer - 1).contains(BuiltInRegistries.BLOCK.getKey(block).toString()), layer + ": " + block);
            assertSame(block, level().getBlockState(c.offset(2, -layer, -2)).getBlock(), "a layer becomes one block");
        }
        // Compares the block one below a point 3 east of the circle, which lies outside the 5x5
        // column, with the block at x 0, z 5000, far from every circle.
        assertSame(level().getBlockState(new BlockPos(0, -1, 5000)).getBlock(), level().getBlockState(c.offset(3, -1, 0)).getBlock(),
                "outside the 5x5 column nothing changes");
    }

    @Test
    void covenantBindsTwoPlayersWhoStandOnIt() {
        var p = ready();
        stand(5500.5, 0, 0.5);
        infuse(new BlockPos(5500, 0, 0), false, E, E, ModItems.powderedEnder.get());
        // A fake second player is placed on the same spot as the caster.
        var other = SafeFakePlayer.createFakePlayerIfNotExists(level(), "Other", UUID.randomUUID());
        other.setPos(5500.5, 0, 0.5);
        level().addFreshEntity(other);
        // Before ticking, neither player is immune to the other's spells; after 25 ticks the bond
        // must hold in both directions.
        assertFalse(ContractArcaneCircleTileEntity.isImmuneToSpell(level(), p.getUUID(), other));
        Launcher.tick(25);
        assertTrue(ContractArcaneCircleTileEntity.isImmuneToSpell(level(), p.getUUID(), other));
        assertTrue(ContractArcaneCircleTileEntity.isImmuneToSpell(level(), other.getUUID(), p));
        assertTrue(heard().contains("bound by covenant"));
        other.discard();
    }

    @Test
    void immunityExchangeSparesTheLastHarmAndDoublesAnother() {
        var p = ready();
        stand(5600.5, 0, 0.5);
        Skeleton sk = spawn(EntityTypes.SKELETON, 5600.5, 0, 4.5);
        // The scroll is cast at a circle 3 blocks east of the player, while the skeleton stands 4
        // blocks south.
        cast(scroll(new BlockPos(5603, 0, 0), E, E, ModItems.powderedEye.get()));
        assertTrue(sk.hasEffect(ModEffects.IMMUNITY_EXCHANGE.getDelegate()), "the looked-at creature gets it");
        // Three 4-damage hits go through the hook in order: generic, generic, then magic. The
        // expected results 4, 0, 8 mean the first passes, the repeat of its type is cancelled, and
        // a hit of another type is doubled.
        float[] dealt = new float[3];
        var sources = List.of(p.damageSources().generic(), p.damageSources().generic(), p.damageSources().magic());
        for (int i = 0; i < 3; i++) {
            DamageContainer hit = new DamageContainer(sources.get(i), 4);
            CommonHooks.onEntityIncomingDamage(sk, hit);
            dealt[i] = hit.getNewDamage();
        }
        assertArrayEquals(new float[] {4, 0, 8}, dealt);
        sk.discard();
    }
}
