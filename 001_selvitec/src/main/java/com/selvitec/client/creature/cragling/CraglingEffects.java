/*
 * Spawns the cragling's client-side particles and plays its fissure rumble sound, driven by
 * callers that pass in an entity and sometimes the block it stands on. Each public method is
 * independent and keeps no state between calls; every particle draws its position, velocity, size
 * and lifetime from the entity's own RandomSource. Terrain debris goes through the private terrain
 * helper, which packs block state, drag, lifetime and behaviour components into one
 * TerrainParticleData. Plain block dust and the rumble use vanilla particle and sound calls
 * instead.
 */
package com.selvitec.client.creature.cragling;

import com.selvitec.client.creature.effect.GroundRumbleSound;
import com.selvitec.creature.cragling.CraglingEntity;
import com.selvitec.creature.effect.EarthBlocks;
import com.selvitec.creature.effect.EarthEffectEntity;
import com.selvitec.creature.effect.GroundFissureEntity;
import com.selvitec.creature.effect.StoneSpikeEntity;
import com.selvitec.creature.particle.CreatureParticleSpawner;
import com.selvitec.creature.particle.CreatureParticles;
import com.selvitec.creature.particle.ParticleComponent;
import com.selvitec.creature.particle.ParticleComponent.KeyTrack;
import com.selvitec.creature.particle.ParticleComponent.PropertyControl.EnumParticleProperty;
import com.selvitec.creature.particle.TerrainParticleData;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Cragling's client-side particles and sounds:
 *   - constant: burst ring at the feet and terrain particles orbiting the feet,
 *   - dying: rising pixel particles,
 *   - slam: block dust particles when the cragling comes down to earth,
 *   - earth spike: trail of blocks shooting out of the ground,
 *   - ground fissure: trail of blocks shooting out as the fissure spreads,
 *   - ground rumble across the fissure duration.
 */
public final class CraglingEffects
{
    /**
     * Used only by dying, where the three values fill three consecutive float arguments of
     * spawnParticle.
     */
    private static final float SPARK_R = 0.63671875F;
	private static final float SPARK_G = 0.96484375F;
	private static final float SPARK_B = 0.28906250F;

    /**
     * Static-only holder, never instantiated.
     */
    private CraglingEffects() {}

    /**
     * Returns early when feetPos is null or empty, because both effects pin to the feet and the
     * burst reads feet[0]. The burst fires on ticks divisible by 4 and terrain on even ticks, so
     * tick 8 spawns both, tick 6 only terrain, and terrain only when the ground is shapeable.
     */
    public static void tick(CraglingEntity cragling, BlockState ground)
    {
        Vec3[] feet = cragling.feetPos;
        if(feet == null || feet.length == 0)
            return;
        
        Level level = cragling.level();
        RandomSource random = cragling.getRandom();
        if(cragling.tickCount % 4 == 0)
            CreatureParticleSpawner.spawnParticle(level, CreatureParticles.BURST_OUT, feet[0].x(), feet[0].y(), feet[0].z(), 0, 0, 0, false, 0, Math.PI / 2, 0, 0, 1.5, 0.83F, 1.0F, 0.39F, 1, 1, 20, true, false,
                new ParticleComponent.PinLocation(feet),
                new ParticleComponent.PropertyControl(EnumParticleProperty.ALPHA, KeyTrack.startAndEnd(1, 0), false),
                new ParticleComponent.PropertyControl(EnumParticleProperty.SCALE, KeyTrack.startAndEnd(1, 7), false),
                new ParticleComponent.PropertyControl(EnumParticleProperty.POS_Y, KeyTrack.startAndEnd(0, 1.5F), true)
            );
        if(EarthBlocks.isShapeable(ground) && cragling.tickCount % 2 == 0)
        {
            // A random point within radius 1 of the cragling on the horizontal plane: a unit
            // vector turned by a random angle, then shortened by a random factor in [0, 1).
            Vec3 pos = new Vec3(1, 0, 0).yRot((float) (random.nextDouble() * Math.PI * 2)).scale(random.nextFloat());
            float phaseOffset = random.nextFloat();
            // Gaussian around 0.3 with spread 0.2, for example a draw of 1.0 gives 0.5 and a draw
            // of -1.0 gives 0.1.
            float scale = (float) random.nextGaussian() * 0.2F + 0.3F;
            double duration = 25F + random.nextFloat() * 5F; 
            // The first track runs from phaseOffset to phaseOffset + 0.8, so particles spawned
            // together start at different points of the orbit.
            ParticleComponent.Orbit orbit = new ParticleComponent.Orbit(
                feet, 
                KeyTrack.startAndEnd(0 + phaseOffset, 0.8F + phaseOffset), 
                KeyTrack.startAndEnd(random.nextFloat() * 0.75F, 0.1F + random.nextFloat()), 
                ParticleComponent.constant(0), 
                ParticleComponent.constant(1), 
                ParticleComponent.constant(0), 
                false
            );
            // Spawns one block above the cragling's position plus the disc offset, lasting 25 to
            // 30 ticks.
            terrain(level, cragling.getX() + pos.x(), cragling.getY() + pos.y() + 1, cragling.getZ() + pos.z(), 0, 0, 0, 1, 1, duration, ground, 
                orbit, 
                new ParticleComponent.PropertyControl(EnumParticleProperty.POS_Y, KeyTrack.startAndEnd(0, 1.1F), true),
                new ParticleComponent.PropertyControl(EnumParticleProperty.SCALE, new KeyTrack(new float[] { 0, scale, scale, 0 }, new float[] { 0, 0.1F, 0.9F, 1 }), false)
            );
        }
    }

    /**
     * Four independent 10% rolls per call, so zero to four particles appear, 0.4 on average.
     */
    public static void dying(CraglingEntity cragling)
    {
        RandomSource random = cragling.getRandom();
        for(int i = 0; i < 4; i++)
            if(random.nextFloat() < 0.1F)
                CreatureParticleSpawner.spawnParticle(cragling.level(), CreatureParticles.PIXEL, cragling.getRandomX(0.4F), cragling.getY() + 1, cragling.getRandomZ(0.4F), 
                    0, random.nextFloat() / 15F, 0, true, 0, 0, 0, 0, 1.3 + random.nextFloat() * 1.0F, SPARK_R, SPARK_G, SPARK_B, 0.5F, 0.9, 17F + random.nextFloat() * 10F, true, true,
                    new ParticleComponent.PropertyControl(EnumParticleProperty.ALPHA, new KeyTrack(new float[] { 1, 0 }, new float[] { 0, 1 }), false),
                    new ParticleComponent.PropertyControl(EnumParticleProperty.MOTION_Y, new KeyTrack(new float[] { 0.1F, 0 }, new float[] { 0, 1 }), false)
                );
    }

    /**
     * Thirty dust particles of the ground block, spawned 0.1 above the cragling's block floor,
     * each with horizontal velocity in [-1.5, 1.5) on both axes and a fixed upward 2.2.
     */
    public static void slam(CraglingEntity cragling, BlockState ground)
    {
        RandomSource random = cragling.getRandom();
        BlockParticleOption dust = new BlockParticleOption(ParticleTypes.BLOCK, ground);
        for(byte i = 0; i < 30; i++)
            cragling.level().addParticle(dust, cragling.getX(), cragling.getBlockY() + 0.1F, cragling.getZ(), random.nextFloat() * 3 - 1.5F, 2.2, random.nextFloat() * 3 - 1.5F);
    }

    /**
     * Builds a GroundRumbleSound from the fissure and hands it to the client sound manager.
     */
    public static void fissureRumble(GroundFissureEntity fissure)
    {
        Minecraft.getInstance().getSoundManager().play(new GroundRumbleSound(fissure));
    }

    /**
     * Ten debris particles per call within 0.45 of the fissure, each lasting 20 to 25 with drag
     * 0.94 and gravity.
     */
    public static void fissureTrail(GroundFissureEntity fissure, BlockState ground)
    {
        RandomSource random = fissure.getRandom();
        for(int i = 0; i < 10; i++) 
        {
            Vec3 offset = new Vec3(random.nextFloat() * 0.45, 0, 0).yRot(random.nextFloat() * (float) Math.PI * 2);
            // Radial push scaled by a Gaussian times 0.12, so a negative draw sends it inward;
            // twisted up to 0.1 radians, lifted 0.02 to 0.27, and given 40% of the fissure's own
            // motion so debris follows the spread.
            Vec3 vel = offset.normalize().scale(random.nextGaussian() * 0.12).yRot(random.nextFloat() * 0.2F - 0.1F).add(0, random.nextDouble() * 0.25 + 0.02, 0).add(fissure.getDeltaMovement().scale(0.4));
            double scale = 0.4F + random.nextGaussian() * 0.3;
            double duration = 20F + random.nextFloat() * 5F;
            terrain(fissure.level(), fissure.getX() + offset.x, fissure.getY(), fissure.getZ() + offset.z, vel.x, vel.y, vel.z, scale, 0.94F, duration, ground, new ParticleComponent.Gravity(1));
        }
    }

    /**
     * Thirty particles of the spike's block in a ring 0.6 to 0.8 out and 0.1 up, thrown 0.2 to
     * 0.65 upward plus 0.1 along the spike's forward direction, lasting 25 to 35.
     */
    public static void spikeEmerge(StoneSpikeEntity spike)
    {
        RandomSource random = spike.getRandom();
        for(int i = 0; i < 30; i++) 
        {
            Vec3 offset = new Vec3(0.6 + random.nextFloat() * 0.2, 0.1, 0).yRot(random.nextFloat() * (float) Math.PI * 2);
            Vec3 vel = offset.normalize().scale(random.nextGaussian() * 0.12).yRot(random.nextFloat() * 0.2F - 0.1F).add(0, random.nextDouble() * 0.45 + 0.2, 0).add(spike.getForward().scale(0.1));
            double scale = 0.4F + random.nextGaussian() * 0.3;
            double duration = 25F + random.nextFloat() * 10F;
            terrain(spike.level(), spike.getX() + offset.x, spike.getY(), spike.getZ() + offset.z, vel.x, vel.y, vel.z, scale, 0.94F, duration, spike.getBlock(), new ParticleComponent.Gravity(1));
        }
    }

    /**
     * The particle count grows with width, 40 per block, so a 1.5-wide effect gives 60 particles.
     */
    public static void earthBreak(EarthEffectEntity effect)
    {
        RandomSource random = effect.getRandom();
        BlockParticleOption block = new BlockParticleOption(ParticleTypes.BLOCK, effect.getBlock());
        final Vec3 camera = Minecraft.getInstance().gameRenderer.mainCamera().position();
        for(int i = 0; i < 40.0f * effect.getBbWidth(); i++) 
        {
            // randomized direction and length, used for both offset and motion
            Vec3 particlePos = new Vec3(random.nextFloat() * 0.7 * effect.getBbWidth(), 0, 0);
            particlePos = particlePos.yRot((float)(random.nextFloat() * 2f * Math.PI));
            particlePos = particlePos.xRot((float)(random.nextFloat() * 2f * Math.PI));
            // Centring on half the height means the same vector, reused as velocity, also carries
            // an upward bias, and particles spawned farther out move faster.
            particlePos = particlePos.add(0, effect.getBbHeight() / 2.0f, 0);

            // overrides Minecraft's particle culling within 64 blocks of the camera
            boolean overrideLimiter = camera.distanceToSqr(effect.getX(), effect.getY(), effect.getZ()) < 4096.0;
            effect.level().addAlwaysVisibleParticle(block, overrideLimiter, effect.getX() + particlePos.x, effect.getY() + 0.5F + particlePos.y, effect.getZ() + particlePos.z, particlePos.x, particlePos.y, particlePos.z);
        }
    }

    /**
     * Creates a TerrainParticleData of type TERRAIN from the given scale, drag, lifetime, block
     * state and components, then spawns it at (x, y, z) with the given motion.
     */
    private static void terrain(Level level, double x, double y, double z, double motionX, double motionY, double motionZ, double scale, double drag, double duration, BlockState state, ParticleComponent... components) 
    {
        level.addParticle(new TerrainParticleData(CreatureParticles.TERRAIN, 0, scale, drag, duration, state, components), x, y, z, motionX, motionY, motionZ);
    }
}
