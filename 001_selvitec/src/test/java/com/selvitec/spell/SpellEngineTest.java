/*
 * Tests SpellEngine with Probe, a spell that records each tick it is given and its end and is
 * built on BRIEF, a two-tick skill. It then tests Evacuation, which lifts a caster above a strike
 * and later releases him. SpellEngine is static and shared by all tests, so cleanUp clears it,
 * moves the player back to the origin and restores his gravity. Order within a tick matters: a
 * spell started from another spell's tick waits for the next tick, and a spell whose tick throws
 * is ended and dropped.
 */
package com.selvitec.spell;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvitec.Launched;
import com.selvitec.magic.Skill;
import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The spell runtime that the star skills run on, and the evacuation that lifts a caster out of a strike. */
class SpellEngineTest extends Launched {
    /** A two-tick skill that no set registers. */
    private static final Skill BRIEF = new Skill() {
        public String id() { return "brief"; }
        public String tier() { return "test"; }
        public String title() { return "Brief"; }
        public int color() { return 0xFFFFFF; }
        public int cooldown() { return 0; }
        // A duration of 2 still yields ticks 0, 1 and 2: three onTick calls before onEnd.
        public int duration() { return 2; }
        public int defaultKey() { return 0; }
    };

    /** Records its ticks and its end; starts another spell from its first tick when asked. */
    private static final class Probe extends ActiveSpell {
        final List<Integer> ticks = new ArrayList<>();
        boolean ended;
        ActiveSpell startOnTick;
        boolean fail;

        Probe() {
            // Every probe belongs to the shared player, so running(BRIEF, uuid) is true while any
            // probe runs.
            super(BRIEF, player, player.position(), player.position(), 1L, false);
        }

        @Override
        protected void onTick(int tick) {
            // The throw comes before the tick is recorded, so a faulty probe's list stays empty.
            if (fail) throw new IllegalStateException("spell fault");
            ticks.add(tick);
            // Clearing the field after one start ensures the second spell is started only once,
            // even though onTick runs again.
            if (startOnTick != null) {
                SpellEngine.start(startOnTick);
                startOnTick = null;
            }
        }

        @Override
        protected void onEnd() {
            ended = true;
        }
    }

    @AfterEach
    void cleanUp() {
        SpellEngine.clear();
        player.teleportTo(0.5, 0, 0.5);
        player.setNoGravity(false);
    }

    @Test
    void aSpellRunsEachTickOfItsDurationThenEnds() {
        Probe spell = new Probe();
        SpellEngine.start(spell);
        assertTrue(SpellEngine.running(BRIEF, player.getUUID()));
        Launcher.tick(3);
        // Three server ticks deliver ticks 0, 1 and 2, and the end follows within the last of
        // them.
        assertEquals(List.of(0, 1, 2), spell.ticks);
        assertTrue(spell.ended);
        assertFalse(SpellEngine.running(BRIEF, player.getUUID()));
    }

    @Test
    void aSpellStartedDuringATickRunsFromTheNextOneAndAFaultySpellIsDropped() {
        Probe first = new Probe(), second = new Probe(), faulty = new Probe();
        first.startOnTick = second;
        faulty.fail = true;
        SpellEngine.start(first);
        SpellEngine.start(faulty);
        Launcher.tick(1);
        // second was started during first's tick 0, yet it got no tick in that same pass.
        assertEquals(List.of(0), first.ticks);
        assertEquals(List.of(), second.ticks);
        // The fault ends only the faulty probe; the engine keeps ticking the others.
        assertTrue(faulty.ended);
        Launcher.tick(1);
        assertEquals(List.of(0), second.ticks);
        // Two remain, first and second; faulty was dropped.
        assertEquals(2, SpellEngine.activeCount());
    }

    @Test
    void cancelAndClearEndTheSpells() {
        Probe cancelled = new Probe(), kept = new Probe();
        SpellEngine.start(cancelled);
        SpellEngine.start(kept);
        // cancelAllIn ends every spell in the level except the one passed, and the cancelled probe
        // never gets a tick.
        SpellEngine.cancelAllIn(Launcher.level(), kept);
        Launcher.tick(1);
        assertTrue(cancelled.ended);
        assertEquals(List.of(), cancelled.ticks);
        // clear ends the rest at once, without a tick, and still runs their onEnd.
        SpellEngine.clear();
        assertTrue(kept.ended);
        assertEquals(0, SpellEngine.activeCount());
    }

    @Test
    void evacuationLiftsTheCasterToARefugeAndReleasesItWhenTheHoldEnds() {
        player.teleportTo(2000.5, 0, 2000.5);
        Vec3 target = new Vec3(2005.5, 0, 2000.5);
        // The player stands 5 blocks from the strike point. The asserts below show the refuge 20
        // blocks out and the hold ending after 40 ticks.
        Vec3 refuge = Evacuation.lift(player, target, 30, 20, 40);
        assertNotNull(refuge);
        // Twenty blocks from the strike, on the caster's side, 48 above the flat ground.
        assertEquals(20, Math.hypot(refuge.x - target.x, refuge.z - target.z), 1e-6);
        assertTrue(refuge.x < target.x);
        assertEquals(48, player.getY(), 1e-6);
        assertTrue(player.isNoGravity() && player.hasEffect(MobEffects.SLOW_FALLING) && Evacuation.holding(player));
        // 41 ticks, one past the hold, end it and give gravity back.
        Launcher.tick(41);
        assertFalse(player.isNoGravity() || Evacuation.holding(player));
        // Outside the zone nobody is lifted.
        assertNull(Evacuation.lift(player, new Vec3(0, 0, 0), 30, 20, 40));
    }

    @Test
    void aPlayerWhoLeftWhileHeldGetsGravityBackOnJoin() {
        // A second player besides the shared one, so he can leave and join again.
        ServerPlayer friend = new ServerPlayer(Launcher.server(), level, new GameProfile(UUID.randomUUID(), "Friend"));
        friend.snapTo(2100.5, 0, 2100.5, 0, 0);
        Launcher.server().getPlayerList().placeNewPlayer(friend);
        Evacuation.lift(friend, friend.position(), 30, 20, 40);
        // Removing him ends the hold but leaves no-gravity set on the entity.
        Launcher.server().getPlayerList().remove(friend);
        Launcher.tick(1);
        assertFalse(Evacuation.holding(friend), "the hold goes with the player");
        assertTrue(friend.isNoGravity());
        // It joins again as it left (the stand-in keeps no player files, so the same player comes back).
        Launcher.server().getPlayerList().placeNewPlayer(friend);
        // Joining again clears both no-gravity and Evacuation's weightless tag.
        assertFalse(friend.isNoGravity());
        assertFalse(friend.entityTags().contains(Evacuation.WEIGHTLESS_TAG));
        // He is removed again so the extra player does not linger into other tests.
        Launcher.server().getPlayerList().remove(friend);
    }
}
