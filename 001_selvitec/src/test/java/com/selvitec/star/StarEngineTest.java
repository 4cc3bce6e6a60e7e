/*
 * Tests StarEngine's casting, Erasure's watch over erased mobs, the loose-hit rule of
 * StarEngine.hit, and the shooting star lifting a creative caster out. reset() is static and
 * shared with StarSpellsTest. It clears running spells, erasures and client effects, turns
 * creative off, removes effects and moves the player back to the origin, then ticks once. Each
 * test works near x -21000 so its effects stay apart from those of other tests.
 */
package com.selvitec.star;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvitec.Launched;
import com.selvitec.creature.CreatureTests;
import com.selvitec.client.fx.FxManager;
import com.selvitec.spell.Evacuation;
import com.selvitec.spell.SpellEngine;

import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Casting a star skill, and the rules its strikes follow: erasure, loose hits, and lifting a creative caster out. */
class StarEngineTest extends Launched {

    @AfterEach
    void cleanUp() {
        reset();
    }

    /** Ends the spells (and so what their carvings still had queued) and puts the player back as he was. */
    static void reset() {
        SpellEngine.clear();
        Erasure.clear();
        FxManager.clear();
        StarSpellsTest.creative(false);
        player.setNoGravity(false);
        player.removeAllEffects();
        player.teleportTo(0.5, 0, 0.5);
        Launcher.tick(1);
    }

    static Creeper creeper(double x, double z) {
        return CreatureTests.spawn(EntityTypes.CREEPER, x, 0, z);
    }

    @Test
    void aCastStartsTheSpellAndASecondOneWhileItRunsIsRefused() {
        player.teleportTo(-21000.5, 0, 0.5);
        // A second cast of the same skill by the same player fails while the first spell still
        // runs.
        assertTrue(StarEngine.cast(player, StarSkill.GUNGNIR));
        assertTrue(SpellEngine.running(StarSkill.GUNGNIR, player.getUUID()));
        assertFalse(StarEngine.cast(player, StarSkill.GUNGNIR));
        Launcher.tick(1);
        // The refusal reaches the client as an overlay message only after the tick.
        assertTrue(mc.gui.getOverlayMessage().getString().startsWith("message.selvitec.skill.already_running"));
        assertTrue(SpellEngine.activeCount() == 1);
    }

    @Test
    void anErasedMobIsStruckAgainWhileItIsWatched() {
        Creeper victim = creeper(-21100.5, 0.5);
        // strike kills at once, with no tick in between.
        Erasure.strike(level, victim, player);
        assertFalse(victim.isAlive());
        // Brought back, as a totem would: the watch strikes it down on the next tick.
        victim.setHealth(victim.getMaxHealth());
        Launcher.tick(1);
        assertFalse(victim.isAlive());
    }

    @Test
    void onlyALooseHitDiscardsThingsAndCreativePlayersAreNeverKilled() {
        ItemEntity item = new ItemEntity(level, -21200.5, 0, 0.5, new ItemStack(Items.DIAMOND));
        level.addFreshEntity(item);
        // With the loose flag false, hit leaves the item entity in place; with it true, the item
        // is removed.
        StarEngine.hit(level, item, player, false);
        assertFalse(item.isRemoved());
        StarEngine.hit(level, item, player, true);
        assertTrue(item.isRemoved());
        // Instabuild alone is enough here for a loose hit on the caster himself to leave him
        // alive.
        player.getAbilities().instabuild = true;
        StarEngine.hit(level, player, player, true);
        assertTrue(player.isAlive());
    }

    @Test
    void theRailgunLiftsACreativeCasterOutOfItsZone() {
        player.teleportTo(-21300.5, 0, 0.5);
        player.setXRot(90);
        player.getAbilities().instabuild = true;
        StarEngine.cast(player, StarSkill.THE_SHOOTING_STAR);
        // One tick past EVAC, the player is at least EVAC_ZONE blocks from where he cast, measured
        // flat in x and z.
        Launcher.tick(OrbitalRailgunSpell.EVAC + 1);
        assertTrue(Math.hypot(player.getX() + 21300.5, player.getZ() - 0.5) >= OrbitalRailgunSpell.EVAC_ZONE);
        assertTrue(Evacuation.holding(player));
    }
}
