/*
 * Client-side visual effects for the stoneshaper: a signal receiver plus particle and ring
 * emitters. init registers a Fabric receiver that moves each payload onto the client thread. There
 * receive resolves the entity id in the current level and routes by kind to a CreatureEffects
 * hook. The public emitters read Minecraft.getInstance().level on each call and do nothing when it
 * is null. The ring particle data are constants built once and shared, and trial markers are
 * handed off to TrialMarks.
 */
package com.selvitec.client.creature.stoneshaper;

import com.selvitec.creature.CreatureEffects;
import com.selvitec.creature.particle.CreatureParticleSpawner;
import com.selvitec.creature.particle.CreatureParticles;
import com.selvitec.creature.particle.ParticleComponent;
import com.selvitec.creature.particle.RingParticleData;
import com.selvitec.creature.stoneshaper.StoneshaperEntity;
import com.selvitec.creature.stoneshaper.StoneshaperSignals;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Stoneshaper markers, particles, and effect-signal receipt.
 *
 * <p>Server-to-client effect signals travel as {@link StoneshaperSignals.EffectPayload}
 * and are dispatched to the matching {@link CreatureEffects} hook.
 */
public final class StoneshaperEffects {
    // Leaf particle base colour.
    private static final double LEAF_BASE_R = 247;
    private static final double LEAF_BASE_G = 185;
    private static final double LEAF_BASE_B = 220;
    // Pixel-dust colours, matching the pixel particle palette.
    private static final double PIXEL_R = 0.99609375d;
    private static final double PIXEL_G = 0.96875d;
    private static final double PIXEL_B = 0.578125d;
    // Slam/tunnel ring colour.
    private static final float RING_R = 0.83f, RING_G = 1f, RING_B = 0.39f;
    /**
     * RING_GROW_A and RING_GROW_B differ only in two arguments, 0.8f/136f for the slam ring and
     * 1f/30f for the tunnel ring; the colour and every other argument are shared.
     */
    private static final RingParticleData RING_GROW_A = new RingParticleData(
            0f, (float) (Math.PI / 2), 10,
            RING_R, RING_G, RING_B, 0.8f, 136f, false,
            RingParticleData.EnumRingBehavior.GROW);
    private static final RingParticleData RING_GROW_B = new RingParticleData(
            0f, (float) (Math.PI / 2), 10,
            RING_R, RING_G, RING_B, 1f, 30f, false,
            RingParticleData.EnumRingBehavior.GROW);

    /**
     * Static utility holder; never instantiated.
     */
    private StoneshaperEffects() {}

    /** Wires signal receipt and the in-world trial-marker renderer. Called once at client init. */
    public static void init() {
        // Payloads arrive off the main thread, so receive is queued through the client's execute
        // and runs on the client thread, where the level and its entities may be touched.
        ClientPlayNetworking.registerGlobalReceiver(StoneshaperSignals.EffectPayload.TYPE, (payload, context) ->
                context.client().execute(() -> receive(payload)));
        // TrialMarks is wired from the same single init call, so one client-init hook sets up both
        // signal receipt and marker rendering.
        TrialMarks.init();
    }

    /** Dispatches a signal to the matching {@link CreatureEffects} hook, on the client thread. */
    private static void receive(StoneshaperSignals.EffectPayload payload) {
        ClientLevel level = Minecraft.getInstance().level;
        // The level is null while no world is loaded, so a signal that arrives then is dropped.
        if (level == null) return;
        // getEntity gives null for an id that is not loaded on this client; every case below tests
        // instanceof, which is false for null, so such a signal does nothing.
        Entity entity = level.getEntity(payload.entityId());
        CreatureEffects effects = CreatureEffects.get();
        // Kind codes 0 to 3 select a hook; any other value falls to the empty default and is
        // ignored.
        switch (payload.kind()) {
            // Trial obstruction marked
            case 0 -> {
                if (entity instanceof StoneshaperEntity boss) {
                    // Blocks arrive as packed longs; each is unpacked with BlockPos.of, keeping
                    // the payload's order.
                    List<BlockPos> blocks = new ArrayList<>(payload.blocks().length);
                    for (long packed : payload.blocks()) blocks.add(BlockPos.of(packed));
                    effects.trialObstructionMarked(boss, blocks);
                }
            }
            // Gauntlet slam landed
            case 1 -> {
                // Gauntlet signals expect a player id; a non-player entity under that id is
                // ignored.
                if (entity instanceof Player player)
                    effects.gauntletSlamLanded(player);
            }
            // Gauntlet tunnel entered
            case 2 -> {
                if (entity instanceof Player player)
                    effects.gauntletTunnelEntered(player);
            }
            // Gauntlet tunnel left
            case 3 -> {
                if (entity instanceof Player player)
                    effects.gauntletTunnelLeft(player);
            }
            default -> {}
        }
    }

    /** Leaf and pixel particle burst as the boss disappears; the tick drives the spawn rate. */
    public static void disappear(StoneshaperEntity boss, int tick) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) return;
        RandomSource random = boss.getRandom();
        // f maps tick 1 to 0 and tick 70 to 1, and r is a bell curve of f that peaks at 15 when f
        // = 0.5. Example: tick 35 gives f ≈ 0.493 and r ≈ 15, so 15 leaves and 7 pixels; tick 1
        // gives 0.25/0.05 = 5, so r = 15/32 ≈ 0.47, and no particles spawn.
        float f = (tick - 1) / 69f, r = 15f * (float) Math.pow(2d, -Math.pow(f - 0.5d, 2d) / 0.05d);
        // force is the unit x axis turned by the negated body yaw. force2 adds half a unit upward,
        // normalizes, and scales to length 0.01, giving every particle in this call the same small
        // sideways-and-upward drift relative to the boss's facing.
        Vec3 force = new Vec3(1, 0, 0).yRot((float) Math.toRadians(-boss.yBodyRot)),
                force2 = force.add(0, 0.5d, 0).normalize().scale(0.01d);
        AABB aabb = boss.getBoundingBox();
        for (int i = 0; i < (int) r; i++) {
            // Positions are Gaussian around the boss. The horizontal standard deviation is a third
            // of the box width, the vertical one a fifth of its height, and the centre is at half
            // height. Starting rotations rx, ry and rz are each drawn between 0 and π/2.
            double x = boss.getX() + random.nextGaussian() * (aabb.maxX - aabb.minX) / 3d,
                    y = boss.getY() + random.nextGaussian() * (aabb.maxY - aabb.minY) / 5d + boss.getBbHeight() / 2d,
                    z = boss.getZ() + random.nextGaussian() * (aabb.maxZ - aabb.minZ) / 3d,
                    hue = random.nextDouble() * 10d,
                    rx = random.nextDouble() * Math.PI / 2,
                    ry = random.nextDouble() * Math.PI / 2,
                    rz = random.nextDouble() * Math.PI / 2;
            // A fresh component array is built for each leaf. The scale track pairs 0, 1, 0 with
            // 0, 0.5, 1, curl noise and the shared force2 act on it, and constant yaw, pitch and
            // roll controls of 0.04, 0.025 and 0.01 are applied.
            ParticleComponent[] comps = new ParticleComponent[] {
                    new ParticleComponent.PropertyControl(
                            ParticleComponent.PropertyControl.EnumParticleProperty.SCALE,
                            new ParticleComponent.KeyTrack(
                                    new float[] { 0, 1f, 0 },
                                    new float[] { 0, 0.5f, 1f }
                            ),
                            false
                    ),
                    new ParticleComponent.CurlNoise(0.01f, 4f),
                    new ParticleComponent.ForceOverTime(force2),
                    new ParticleComponent.PropertyControl(
                            ParticleComponent.PropertyControl.EnumParticleProperty.YAW,
                            ParticleComponent.constant(0.04f), true
                    ),
                    new ParticleComponent.PropertyControl(
                            ParticleComponent.PropertyControl.EnumParticleProperty.PITCH,
                            ParticleComponent.constant(0.025f), true
                    ),
                    new ParticleComponent.PropertyControl(
                            ParticleComponent.PropertyControl.EnumParticleProperty.ROLL,
                            ParticleComponent.constant(0.01f), true
                    )
            };
            // A single random hue of 0 to 10 is added to all three base channels before dividing
            // by 256, so each leaf's tint shifts equally on every channel.
            CreatureParticleSpawner.spawnParticle(level, CreatureParticles.LEAF, x, y, z,
                    0, 0, 0, false, rx, ry, rz, 0,
                    1d, (LEAF_BASE_R + hue) / 256d, (LEAF_BASE_G + hue) / 256d, (LEAF_BASE_B + hue) / 256d,
                    1d, 0.9d, 35 + random.nextFloat() * 20f, false, true, comps);
        }
        // The pixel count is half the leaf count, rounded down by integer division: r = 15 gives 7
        // pixels, and r below 2 gives none.
        for (int i = 0; i < (int) r / 2; i++) {
            double x = boss.getX() + random.nextGaussian() * (aabb.maxX - aabb.minX) / 3d,
                    y = boss.getY() + random.nextGaussian() * (aabb.maxY - aabb.minY) / 5d + boss.getBbHeight() / 2d,
                    z = boss.getZ() + random.nextGaussian() * (aabb.maxZ - aabb.minZ) / 3d;
            // Pixels use a scale track peaking at 2 instead of 1, the same curl noise and drift,
            // and no rotation controls.
            ParticleComponent[] comps = new ParticleComponent[] {
                    new ParticleComponent.PropertyControl(
                            ParticleComponent.PropertyControl.EnumParticleProperty.SCALE,
                            new ParticleComponent.KeyTrack(
                                    new float[] { 0, 2f, 0 },
                                    new float[] { 0, 0.5f, 1f }
                            ),
                            false
                    ),
                    new ParticleComponent.CurlNoise(0.01f, 4f),
                    new ParticleComponent.ForceOverTime(force2)
            };
            // The pixel colour is fixed, with no per-particle hue offset.
            CreatureParticleSpawner.spawnParticle(level, CreatureParticles.PIXEL, x, y, z,
                    0, 0, 0, true, 0, 0, 0, 0,
                    1d, PIXEL_R, PIXEL_G, PIXEL_B, 1d, 0.9d, 35 + random.nextFloat() * 20f, true, true, comps);
        }
    }

    /** Places the in-world trial markers on the given obstruction blocks. */
    public static void obstructionMarked(StoneshaperEntity boss, List<BlockPos> blocks) {
        ClientLevel level = Minecraft.getInstance().level;
        // An empty block list returns early, so TrialMarks.mark only ever receives at least one
        // position.
        if (level == null || blocks.isEmpty()) return;
        // The boss's current position and bounding-box height are passed along with the blocks.
        TrialMarks.mark(level, boss.getX(), boss.getY(), boss.getZ(), boss.getBbHeight(), blocks);
    }

    /** Slam — a large growing ring at the player's feet. */
    public static void slamLanded(Player player) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) return;
        // The slam ring is placed 0.01 above the player's y with zero velocity.
        level.addParticle(RING_GROW_A, player.getX(), player.getY() + 0.01d, player.getZ(), 0, 0, 0);
    }

    /** Tunnel entry — a shallow growing ring. */
    public static void tunnelEntered(Player player) { tunnelRing(player); }

    /** Tunnel exit — a shallow growing ring. */
    public static void tunnelLeft(Player player) { tunnelRing(player); }

    /** Emits a shallow growing ring at the player (shared by tunnel enter and exit). */
    private static void tunnelRing(Player player) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) return;
        // Tunnel rings sit 0.02 above the player's y, slightly higher than the slam ring, also
        // with zero velocity.
        level.addParticle(RING_GROW_B, player.getX(), player.getY() + 0.02d, player.getZ(), 0, 0, 0);
    }
}
