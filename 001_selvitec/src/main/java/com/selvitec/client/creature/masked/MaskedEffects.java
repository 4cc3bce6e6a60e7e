/*
 * Spawns the client particle effects for the masked person: a smoke haze and periodic glow at the
 * head, a ring and a yellow pixel burst while teleporting, and a ring plus sparkles running from
 * the head to the heal target while healing. Footsteps are passed to MaskedFootprints with the
 * level's game time. The four shaped particle presets are built once and reused on every call. The
 * glow, heal-start and heal-stream effects read headPos[0], which placeHead fills. maskedGlow and
 * maskedHealStart use it without a null check, so it must be set before they run.
 */
package com.selvitec.client.creature.masked;

import com.selvitec.creature.CreatureEffects;
import com.selvitec.creature.masked.MaskedPersonEntity;
import com.selvitec.creature.particle.CreatureParticleSpawner;
import com.selvitec.creature.particle.CreatureParticles;
import com.selvitec.creature.particle.ParticleComponent;
import com.selvitec.creature.particle.ShapedParticleData;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Masked particle effects built on the creature particle system. */
public final class MaskedEffects implements CreatureEffects {

    private static final ShapedParticleData GLOW_DATA = CreatureParticleSpawner.shaped(
            CreatureParticles.GLOW, true, 0, 0, 0, 0, 1, 1, 1, 0.3, 0.4, 1.0, 9, true, false,
            new ParticleComponent[0]);
    private static final ShapedParticleData RING_DATA = CreatureParticleSpawner.shaped(
            CreatureParticles.RING_BIG, true, 0, 0, 0, 0, 1, 1, 1, 1.0, 1.0, 1.0, 15, true, false,
            new ParticleComponent[0]);
    private static final ShapedParticleData HEAL_START_DATA = CreatureParticleSpawner.shaped(
            CreatureParticles.RING_BIG, true, 0, 0, 0, 0, 1.5, 1.0, 0.8745098114013672, 0.25882354378700256, 1.0, 1.0, 15,
            true, false, new ParticleComponent[0]);
    private static final ShapedParticleData HEAL_STREAM_DATA = CreatureParticleSpawner.shaped(
            CreatureParticles.SPARKLE, true, 0, 0, 0, 0, 0.5, 0.95, 0.9, 0.35, 0.75, 1.0, 20, true, false,
            new ParticleComponent[0]);

    static void placeHead(MaskedPersonEntity e) {
        // Skips a missing or empty array; otherwise it stores the eye-level point above the
        // entity's feet.
        if (e.headPos != null && e.headPos.length > 0) e.headPos[0] = e.position().add(0, e.getEyeHeight(), 0);
    }

    @Override
    public void maskedFootstep(MaskedPersonEntity e) {
        MaskedFootprints.step(e, e.level().getGameTime());
    }

    @Override
    // Sporadic haze from the head: a thin smoke column plus a periodic soft glow.
    public void maskedGlow(MaskedPersonEntity e) {
        Level level = e.level();
        RandomSource r = e.getRandom();
        Vec3 head = e.headPos[0];
        // Fires on ticks 1, 11, 21 and so on, giving one glow every ten ticks.
        if (e.tickCount % 10 == 1) {
            CreatureParticleSpawner.spawn(level, GLOW_DATA, head.x, head.y, head.z, 0, 0, 0);
        }
        // Each call has a 30% chance of one or two smoke puffs, placed at a random angle within
        // 0.4 blocks of the head and 0.1 above it.
        if (r.nextFloat() < 0.3f) {
            int n = r.nextInt(2) + 1;
            while (n-- > 0) {
                float a = r.nextFloat() * 6.2831855f;
                float rad = r.nextFloat() * 0.4f;
                level.addParticle(ParticleTypes.SMOKE,
                        head.x + rad * Math.cos(a), head.y + 0.1, head.z + rad * Math.sin(a), 0, 0, 0);
            }
        }
    }

    @Override
    // Teleport flash: a ring plus a yellow pixel shower.
    public void maskedTeleport(MaskedPersonEntity e, int ticksLeft) {
        Level level = e.level();
        RandomSource r = e.getRandom();
        Vec3 c = e.position().add(0, 1.2, 0);
        // With this countdown the ring appears once, at five ticks left.
        if (ticksLeft == 5) {
            CreatureParticleSpawner.spawn(level, RING_DATA, c.x, c.y, c.z, 0, 0, 0);
        }
        // The pixel shower fires twice, at 18 and at 4 ticks left.
        if (ticksLeft == 4 || ticksLeft == 18) {
            int n = 5;
            // Emits 25 pixels, each with a speed between 0.24 and 0.36. i % n steps the Z tilt
            // through five sectors of 2π/5, and i / n advances the yaw. Each step adds random
            // jitter within one sector width, so the burst spreads around the centre.
            for (int i = 0; i < n * n; i++) {
                Vec3 v = new Vec3((0.3 + 0.15 * r.nextFloat()) * 0.8, 0, 0);
                float a = 6.2831855f / n;
                v = v.yRot(a * r.nextFloat() + a * ((float) i / n));
                v = v.zRot(a * r.nextFloat() + a * (i % n));
                CreatureParticleSpawner.spawnParticle(level, CreatureParticles.PIXEL, c.x, c.y, c.z,
                        v.x, v.y, v.z, true, 0, 0, 0, 0, 4, 0.98, 0.94, 0.39, 1.0, 0.8,
                        6.0 + r.nextFloat() * 4.0, true, false);
            }
        }
    }

    @Override
    public void maskedHealStart(MaskedPersonEntity e) {
        Vec3 head = e.headPos[0];
        CreatureParticleSpawner.spawn(e.level(), HEAL_START_DATA, head.x, head.y, head.z, 0, 0, 0);
    }

    @Override

    public void maskedHealStream(MaskedPersonEntity e, int activeTimer) {
        // Runs only when activeTimer is a multiple of 5 and both position arrays exist.
        if (activeTimer % 5 != 0 || e.headPos == null || e.healTargetPos == null) return;
        Vec3 head = e.headPos[0];
        Vec3 target = e.healTargetPos[0];
        // A target that is the shared Vec3.ZERO instance is treated as unset.
        if (target == null || target == Vec3.ZERO) return;

        Level level = e.level();
        RandomSource r = e.getRandom();
        for (int i = 0; i < 3; i++) {
            // Each sparkle sits at a random fraction along the segment from the head to the
            // target.
            Vec3 p = head.lerp(target, r.nextFloat());
            CreatureParticleSpawner.spawn(level, HEAL_STREAM_DATA, p.x, p.y, p.z, 0, 0, 0);
        }
    }
}
