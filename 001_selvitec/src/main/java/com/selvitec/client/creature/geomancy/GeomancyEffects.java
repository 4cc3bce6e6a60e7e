/*
 * Spawns client-side sounds and particles for the geomancy entities. Each method is an independent
 * static call that takes the entity, and there is no shared state. rumble hands a rumbler to a
 * sound instance, and pillarBreak scatters block particles through a pillar's volume. boulderRise
 * and boulderShot each spawn one big ring particle whose alpha falls and whose scale grows over
 * its life, sized from the entity's bounding-box width. All of them go through the client's
 * Minecraft instance or its particle spawner.
 */
package com.selvitec.client.creature.geomancy;

import com.selvitec.client.creature.effect.GroundRumbleSound;
import com.selvitec.creature.geomancy.BoulderEntity;
import com.selvitec.creature.geomancy.BoulderProjectileEntity;
import com.selvitec.creature.geomancy.RisingPillarEntity;
import com.selvitec.creature.geomancy.Rumbler;
import com.selvitec.creature.particle.CreatureParticleSpawner;
import com.selvitec.creature.particle.CreatureParticles;
import com.selvitec.creature.particle.ParticleComponent;
import com.selvitec.creature.particle.ParticleRotation;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Geomancy's client-side effects: the rumbler sound, the pillar's break burst
 * and the boulder's ring particles.
 */
public final class GeomancyEffects {

    private GeomancyEffects() {}

    /** Plays the rumbler's ground rumble sound. */
    public static void rumble(Rumbler rumbler) {
        // The sound instance receives the rumbler itself rather than a fixed position.
        Minecraft.getInstance().getSoundManager().play(new GroundRumbleSound(rumbler));
    }

    /** The pillar's break burst: block particles scattered through its volume. */
    public static void pillarBreak(RisingPillarEntity pillar) {
        RandomSource random = pillar.getRandom();
        BlockState block = pillar.getBlock();
        BlockParticleOption option = new BlockParticleOption(ParticleTypes.BLOCK, block);
        float width = RisingPillarEntity.widthOf(pillar.getTier());
        Vec3 camera = Minecraft.getInstance().gameRenderer.mainCamera().position();
        // The particle count scales with volume and is the ceiling of 10 × width × height: width 2
        // and height 3 spawn 60 particles.
        for (int i = 0; i < 10.0F * width * pillar.getHeight(); i++) {
            // A random radius of up to 0.7 × width along x is turned by a random yaw and then a
            // random pitch, which gives a random direction from the pillar's axis.
            Vec3 particlePos = new Vec3(random.nextFloat() * 0.7 * width, 0, 0);
            particlePos = particlePos.yRot((float) (random.nextFloat() * Math.PI * 2));
            particlePos = particlePos.xRot((float) (random.nextFloat() * Math.PI * 2));
            // A random height within the pillar then spreads these points through its whole
            // column.
            particlePos = particlePos.add(0, pillar.getHeight() * random.nextFloat(), 0);
            // Within 64 blocks of the camera (squared distance below 4096), the particle limiter
            // is overridden; the value is the same on every pass.
            boolean overrideLimiter = camera.distanceToSqr(pillar.getX(), pillar.getY(), pillar.getZ()) < 64 * 64;
            // The offset is also passed as velocity, so each particle flies outward from where it
            // appears, faster the farther out it starts.
            pillar.level().addAlwaysVisibleParticle(option, overrideLimiter,
                    pillar.getX() + particlePos.x, pillar.getY() + 0.5 + particlePos.y, pillar.getZ() + particlePos.z,
                    particlePos.x, particlePos.y, particlePos.z);
        }
    }

    /** The boulder's rise: a big ring below it that fades out while growing. */
    public static void boulderRise(BoulderEntity boulder) {
        // The ring sits about 0.9 below the boulder's position. Its alpha goes from 1 to 0 and its
        // scale from 0 to (1 + 0.5 × width) × 10, so a boulder 2 wide ends at scale 20.
        float width = boulder.getBbWidth();
        CreatureParticleSpawner.spawnAlwaysVisibleParticle(boulder.level(), CreatureParticles.RING_BIG, 64.0,
                boulder.getX(), boulder.getY() - 0.8999999761581421, boulder.getZ(),
                0.0, 0.0, 0.0,
                false, 0.0, Math.PI / 2, 0.0, 0.0,
                3.5, 0.83, 1.0, 0.39, 1.0, 1.0, 5.0 + 2.0 * width,
                true, true, new ParticleComponent[]{
                        new ParticleComponent.PropertyControl(ParticleComponent.PropertyControl.EnumParticleProperty.ALPHA,
                                ParticleComponent.KeyTrack.startAndEnd(1.0F, 0.0F), false),
                        new ParticleComponent.PropertyControl(ParticleComponent.PropertyControl.EnumParticleProperty.SCALE,
                                ParticleComponent.KeyTrack.startAndEnd(0.0F, (1.0F + 0.5F * width) * 10.0F), false)
                });
    }

    /**
     * The boulder shot's flight: a big ring oriented along the given offset
     * that fades out while growing.
     *
     * @param ringOffset the spawn point relative to the boulder, also used as
     *                   the ring's orientation
     * @param scale the ring's size scale
     */
    public static void boulderShot(BoulderProjectileEntity boulder, Vec3 ringOffset, float scale) {
        // This is the same ring as boulderRise, but oriented along ringOffset and placed at that
        // offset from half a block above the boulder. It starts at alpha 0.7 and its scale ends at
        // (1 + 0.5 × width) × 8 × scale, so width 1 and scale 1 give 12.
        float width = boulder.getBbWidth();
        ParticleRotation rotation = new ParticleRotation.OrientVector(ringOffset);
        CreatureParticleSpawner.spawnAlwaysVisibleParticle(boulder.level(), CreatureParticles.RING_BIG, 64.0,
                (float) boulder.getX() + (float) ringOffset.x, (float) boulder.getY() + 0.5F + (float) ringOffset.y,
                (float) boulder.getZ() + (float) ringOffset.z,
                0.0, 0.0, 0.0,
                rotation, 3.5, 0.83, 1.0, 0.39, 1.0, 1.0, 5.0 + 2.0 * width,
                true, true, new ParticleComponent[]{
                        new ParticleComponent.PropertyControl(ParticleComponent.PropertyControl.EnumParticleProperty.ALPHA,
                                ParticleComponent.KeyTrack.startAndEnd(0.7F, 0.0F), false),
                        new ParticleComponent.PropertyControl(ParticleComponent.PropertyControl.EnumParticleProperty.SCALE,
                                ParticleComponent.KeyTrack.startAndEnd(0.0F, (1.0F + 0.5F * width) * 8.0F * scale), false)
                });
    }

}
