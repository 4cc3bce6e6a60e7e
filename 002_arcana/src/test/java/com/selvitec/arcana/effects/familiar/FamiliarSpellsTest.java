/*
 * Drives the familiar spells end to end: each test stands the player at its own x band (7000 to
 * 7500), draws a scroll whose first two catalysts are powdered quartz, casts it, and checks the
 * world, the player's arcana data or the client camera afterwards. The summon helper is the shared
 * first step for the familiar tests. It reads the new familiar back from
 * SummonFamiliarSpellEffect.familiarMap by the player's UUID, so the recall, swap and garden casts
 * that follow act on that same familiar. Tests discard the familiars and skeletons they create, so
 * later tests in the same level start without them.
 */
package com.selvitec.arcana.effects.familiar;

import static org.junit.jupiter.api.Assertions.*;

import com.selvitec.arcana.SpellKit;
import com.selvitec.arcana.block.ModBlocks;
import com.selvitec.arcana.entity.FamiliarEntity;
import com.selvitec.arcana.entity.butterfly.ButterflyEntity;
import com.selvitec.arcana.item.ModItems;
import com.selvitec.arcana.platform.event.LivingIncomingDamageEvent;
import com.selvitec.arcana.platform.event.NeoForge;
import com.selvitec.arcana.potion.ModEffects;
import com.selvitec.arcana.util.Utils;

import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.monster.skeleton.Skeleton;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The familiar spells (two powdered quartz and a third catalyst): summon a familiar, then call it,
 * swap with it, let it make a garden; see through another's eyes; leave a butterfly behind.
 */
class FamiliarSpellsTest extends SpellKit {

    /**
     * Powdered quartz, the catalyst every familiar scroll here uses at least twice; the summon
     * uses it for all three.
     */
    private static Item Q;

    @BeforeAll
    static void powders() {
        // Fetched through the registry supplier once, before any test method runs.
        Q = ModItems.powderedQuartz.get();
    }

    /** Summons a fresh familiar for the player, standing at x. */
    private static FamiliarEntity summon(double x) {
        // The player stands at (x, 0, 0.5).
        stand(x, 0, 0.5);
        // The circle is drawn three blocks back along z at the truncated x. For x = 7000.5 that is
        // (7000, 0, -3).
        cast(scroll(new BlockPos((int) x, 0, -3), Q, Q, Q));
        // The map is keyed by the owner's UUID, so this finds the familiar that the cast just
        // registered for this player.
        return SummonFamiliarSpellEffect.familiarMap.get(player().getUUID());
    }

    @Test
    void summonFamiliarGivesATameFamiliarThatSeeksWhatItIsShown() {
        var p = ready();
        FamiliarEntity familiar = summon(7000.5);
        assertTrue(familiar.isAlive());
        assertTrue(familiar.isOwnedBy(p));
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModBlocks.spellClothBlock.get()));
        Minecraft mc = Minecraft.getInstance();
        // The click goes through the client's game mode as a real right-click would, so one tick
        // passes before the server-side familiar is checked.
        mc.gameMode.interact(mc.player, familiar, new EntityHitResult(familiar), InteractionHand.MAIN_HAND);
        Launcher.tick(1);
        // The shown block is stored as its registry id string.
        assertEquals("selvitec:spell_cloth", familiar.getSearchBlock());
        familiar.discard();
    }

    @Test
    void recallAndSwapMoveTheFamiliarAndItsCaster() {
        var p = ready();
        FamiliarEntity familiar = summon(7100.5);
        familiar.setNoAi(true); // no wandering off between the moves and the casts
        // Moved 20 blocks along x so the recall has a distance to close, from 7120.5 back to the
        // caster's 7100.5.
        familiar.teleportTo(7120.5, 0, 0.5);
        // The ender catalyst recalls. The circle is drawn at z = -6, apart from the summon's
        // circle at -3.
        cast(scroll(new BlockPos(7100, 0, -6), Q, Q, ModItems.powderedEnder.get()));
        assertEquals(7100.5, familiar.getX(), 1e-6, "recalled to the caster");
        // Sent away again so the swap has two different places to exchange.
        familiar.teleportTo(7120.5, 0, 0.5);
        cast(scroll(new BlockPos(7100, 0, -9), Q, Q, ModItems.powderedEmerald.get()));
        assertEquals(7100.5, familiar.getX(), 1e-6);
        // The caster starts at 7100.5 and ends at 7120, within 1e-6, while the familiar was at
        // 7120.5.
        assertEquals(7120, p.getX(), 1e-6, "the caster takes the familiar's place");
        familiar.discard();
    }

    @Test
    void familiarsGardenMakesTheCreaturesAroundItPeaceful() {
        var p = ready();
        FamiliarEntity familiar = summon(7300.5);
        // The familiar waits three blocks in front of the player, with the skeleton two blocks
        // from it along x.
        familiar.teleportTo(7300.5, 0, 3.5);
        Skeleton sk = spawn(EntityTypes.SKELETON, 7302.5, 0, 3.5);
        cast(scroll(new BlockPos(7300, 0, -6), Q, Q, ModItems.powderedIron.get()));
        // Twenty ticks let the garden reach and mark the skeleton.
        Launcher.tick(20);
        assertTrue(sk.hasEffect(ModEffects.PEACEFUL_GARDEN.getDelegate()));
        // The test treats a true result from post as the skeleton's 4-point blow on the player
        // being called off.
        assertTrue(NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(p, p.damageSources().mobAttack(sk), 4)),
                "a peaceful creature's blow is called off");
        sk.discard();
        familiar.discard();
    }

    @Test
    void borrowedSightLooksThroughTheLookedAtCreature() {
        var p = ready();
        stand(7400.5, 0, 0.5);
        // The skeleton stands four blocks ahead along z, where the player is looking when the
        // gold-catalyst scroll is cast.
        Skeleton sk = spawn(EntityTypes.SKELETON, 7400.5, 0, 4.5);
        cast(scroll(new BlockPos(7403, 0, 0), Q, Q, ModItems.powderedGold.get()));
        // The possession flag is already set when cast returns. The camera only follows after the
        // ticks below.
        assertTrue(Utils.getPlayerArcana(p).isPossessing());
        Launcher.tick(2);
        assertSame(sk, Minecraft.getInstance().getCameraEntity());
        sk.discard();
    }

    @Test
    void butterflyEffectPutsOffABreakUntilSomethingComesBy() {
        var p = ready();
        stand(7500.5, 0, 0.5);
        cast(scroll(new BlockPos(7500, 0, -3), Q, Q, ModItems.powderedDiamond.get()));
        // The ground block is three blocks ahead and one below the feet.
        BlockPos ground = new BlockPos(7500, -1, 3);
        p.setXRot(30);
        // With the butterfly spell active, the break returns false and the block stays.
        assertFalse(p.gameMode.destroyBlock(ground), "the break is put off");
        assertFalse(level().getBlockState(ground).isAir());
        // Exactly one butterfly is left within two blocks of the block that was kept.
        var butterflies = level().getEntitiesOfClass(ButterflyEntity.class, new AABB(ground).inflate(2));
        assertEquals(1, butterflies.size());
        Skeleton sk = spawn(EntityTypes.SKELETON, 7500.5, 0, 3.5);
        // A creature walking onto the spot sets off the deferred break within these 20 ticks.
        Launcher.tick(20);
        assertTrue(level().getBlockState(ground).isAir(), "the creature set it off");
        sk.discard();
    }
}
