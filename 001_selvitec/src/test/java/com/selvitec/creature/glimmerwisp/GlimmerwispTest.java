/*
 * Checks that a glimmerwisp wanders without straying far and that its client effects create
 * particles. The wander check samples its distance from the spawn point on each of 200 ticks. The
 * effect check calls CreatureEffects directly and compares the client engine's particle counts
 * before and after a tick.
 */
package com.selvitec.creature.glimmerwisp;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvitec.creature.CreatureEffects;
import com.selvitec.creature.CreatureTests;
import com.selvitec.creature.SelvitecCreatures;

import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** The glimmerwisp: an ambient mote that drifts about where it appeared, glows, puffs and bursts. */
class GlimmerwispTest {

    @Test
    void driftsNearWhereItAppearedAndShowsItsGlowPuffAndBurst() {
        CreatureTests.playerAt(2600.5, 0, 2590.5);
        GlimmerwispEntity wisp = CreatureTests.spawn(SelvitecCreatures.GLIMMERWISP, 2600.5, 2, 2600.5);
        Vec3 home = wisp.position();
        double farthest = 0;
        // The largest distance seen, not the final one, is what gets checked. It must exceed 0.5
        // and stay below 1.8 times RANGE; a RANGE of 4, for example, would allow up to 7.2 blocks.
        for (int i = 0; i < 200; i++) {
            Launcher.tick(1);
            farthest = Math.max(farthest, wisp.position().distanceTo(home));
        }
        assertTrue(farthest > 0.5, "it drifts");
        assertTrue(farthest < GlimmerwispEntity.RANGE * 1.8, "but stays near home");
        assertTrue(wisp.isNoGravity());

        // What its client-side tick shows: each effect puts particles in the client's engine.
        var engine = Minecraft.getInstance().particleEngine;
        int before = engine.countParticles();
        CreatureEffects.get().glimmerwispGlow(wisp, new Vec3[]{wisp.position()});
        Launcher.tick(1);
        int glowing = engine.countParticles();
        assertTrue(glowing > before);
        // Puff and death are both fired before a single tick, so together they must add more than
        // ten particles on top of the glow count.
        wisp.setDeltaMovement(0.3, 0, 0);
        CreatureEffects.get().glimmerwispPuff(wisp);
        CreatureEffects.get().glimmerwispDeath(wisp);
        Launcher.tick(1);
        assertTrue(engine.countParticles() > glowing + 10);
    }
}
