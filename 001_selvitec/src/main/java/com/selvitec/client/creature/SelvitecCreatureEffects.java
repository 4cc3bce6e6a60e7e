/*
 * Client-side cosmetic hooks for the creature logic: each override receives the entity that
 * triggered an effect and either forwards to a per-creature helper (masked, colossus, cragling,
 * geomancy, stoneshaper, moon paw, boss music) or spawns particles or sounds itself. The inline
 * effects (glimmerwisp, gemback, freezing) compute spawn points as random offsets around the
 * entity's position and bounding box and add particles to the entity's own level. Shared state is
 * limited to the static particle templates and one MaskedEffects instance used by all masked
 * hooks. Sound hooks build a new sound instance per call and hand it to the client sound manager.
 */
package com.selvitec.client.creature;

import com.selvitec.client.creature.boss.BossMusicPlayer;
import com.selvitec.client.creature.cliffwyrm.CliffWyrmSwoopSound;
import com.selvitec.client.creature.colossus.ColossusEffects;
import com.selvitec.client.creature.cragling.CraglingEffects;
import com.selvitec.client.creature.duskprowler.MoonPawEffects;
import com.selvitec.client.creature.geomancy.GeomancyEffects;
import com.selvitec.client.creature.masked.MaskedEffects;
import com.selvitec.client.creature.rimefang.IceBreathSound;
import com.selvitec.client.creature.stoneshaper.StoneshaperEffects;
import com.selvitec.creature.CreatureEffects;
import com.selvitec.creature.SelvitecCreature;
import com.selvitec.creature.cliffwyrm.CliffWyrmEntity;
import com.selvitec.creature.colossus.ForgeboundColossusEntity;
import com.selvitec.creature.cragling.CraglingEntity;
import com.selvitec.creature.duskprowler.MoonPaw;
import com.selvitec.creature.effect.EarthEffectEntity;
import com.selvitec.creature.effect.GroundFissureEntity;
import com.selvitec.creature.effect.StoneSpikeEntity;
import com.selvitec.creature.gemback.GembackEntity;
import com.selvitec.creature.geomancy.BoulderEntity;
import com.selvitec.creature.geomancy.BoulderProjectileEntity;
import com.selvitec.creature.geomancy.RisingPillarEntity;
import com.selvitec.creature.geomancy.Rumbler;
import com.selvitec.creature.glimmerwisp.GlimmerwispEntity;
import com.selvitec.creature.masked.MaskedPersonEntity;
import com.selvitec.creature.particle.CloudParticleData;
import com.selvitec.creature.particle.CreatureParticleSpawner;
import com.selvitec.creature.particle.CreatureParticles;
import com.selvitec.creature.particle.OrbParticleData;
import com.selvitec.creature.particle.ParticleComponent;
import com.selvitec.creature.particle.ShapedParticleData;
import com.selvitec.creature.particle.SnowflakeParticleData;
import com.selvitec.creature.stoneshaper.StoneshaperEntity;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * The client-side {@link CreatureEffects}: every cosmetic effect, kept out of
 * the entity logic.
 */
public final class SelvitecCreatureEffects implements CreatureEffects {
    @Override
    public void maskedFootstep(MaskedPersonEntity person) {
        // Each masked hook passes its arguments unchanged to the one shared MaskedEffects
        // instance, so that instance alone decides what is shown.
        masked.maskedFootstep(person);
    }

    @Override
    public void maskedGlow(MaskedPersonEntity person) {
        masked.maskedGlow(person);
    }

    @Override
    public void maskedTeleport(MaskedPersonEntity person, int tick) {
        masked.maskedTeleport(person, tick);
    }

    @Override
    public void maskedHealStart(MaskedPersonEntity person) {
        masked.maskedHealStart(person);
    }

    @Override
    public void maskedHealStream(MaskedPersonEntity person, int tick) {
        masked.maskedHealStream(person, tick);
    }

    /**
     * Declared below the methods that use it, but as an instance field initializer it still runs
     * during construction, before any hook can be called.
     */
    private final MaskedEffects masked = new MaskedEffects();

    // Sparkle grows and fades in, then shrinks and fades out over its lifetime.
    private static final ParticleComponent[] SPARKLE_CURVES = new ParticleComponent[]{
            new ParticleComponent.PropertyControl(
                    ParticleComponent.PropertyControl.EnumParticleProperty.SCALE,
                    new ParticleComponent.Expression(t -> 4 * (-4 * t * t + 4 * t)),
                    false),
            new ParticleComponent.PropertyControl(
                    ParticleComponent.PropertyControl.EnumParticleProperty.ALPHA,
                    new ParticleComponent.Expression(t -> Math.max(0.01F, -4 * t * t + 4 * t)),
                    false)};

    /**
     * The curves use -4t²+4t, which is 0 at t=0 and t=1 and 1 at t=0.5, so scale rises to 4 at
     * mid-life and alpha to 1, with alpha floored at 0.01 at both ends; built once and reused by
     * every gemback sparkle.
     */
    private static final ShapedParticleData SPARKLE_DATA = CreatureParticleSpawner.shaped(
            CreatureParticles.SPARKLE, true,
            0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 13, false, false, SPARKLE_CURVES);

    // Glimmerwisp dust colour
    private static final float WISP_R = 0.63671875F, WISP_G = 0.96484375F, WISP_B = 0.2890625F;

    @Override
    public void glimmerwispPuff(GlimmerwispEntity wisp) {
        RandomSource rand = wisp.getRandom();
        // Velocity is read once so every particle in this puff is pushed against the same wake
        // direction.
        Vec3 v = wisp.getDeltaMovement();

        // soft dust clouds, peeling off from its wake
        for (int i = 0; i < 5; i++) {
            // Each cloud moves at -0.2 times the wisp's velocity plus up to ±0.05 jitter per axis,
            // so it trails behind; for a wisp moving +0.5 in x, the cloud's x speed lands between
            // -0.15 and -0.05. The size-like argument .8 + nextDouble() falls in [0.8, 1.8).
            CreatureParticleSpawner.spawnSoftCloud(wisp.level(),
                    wisp.getX(), wisp.getY() + 0.3, wisp.getZ(),
                    -v.x() * .2 + .1 * (rand.nextFloat() - .5),
                    -v.y() * .2 + .1 * (rand.nextFloat() - .5),
                    -v.z() * .2 + .1 * (rand.nextFloat() - .5),
                    .8 + 1 * rand.nextDouble(), WISP_R, WISP_G, WISP_B, .95,
                    30);
        }
        // and small bright specks that shrink away
        for (int i = 0; i < 8; i++)
            CreatureParticleSpawner.spawnParticle(wisp.level(), CreatureParticles.PIXEL,
                    wisp.getX(), wisp.getY() + 0.3, wisp.getZ(),
                    -v.x() * .2 + .2 * (rand.nextFloat() - .5),
                    -v.y() * .2 + .1 * (rand.nextFloat() - .5),
                    -v.z() * .2 + .2 * (rand.nextFloat() - .5), true,
                    0, 0, 0, 0, 4, WISP_R, WISP_G, WISP_B, 1, .9,
                    17 + 10 * rand.nextFloat(), true, true, new ParticleComponent[]{new ParticleComponent.PropertyControl(
                    ParticleComponent.PropertyControl.EnumParticleProperty.SCALE,
                    new ParticleComponent.KeyTrack(new float[]{4, 0}, new float[]{.8f, 1}),
                    false
            )});
    }

    /**
     * The spawn position comes from pinned[0], so the array must hold at least one point or
     * indexing throws; the whole array also goes to PinLocation. Alpha keys 0, 0.8, 0 at times 0,
     * 0.5, 1 give a rise to mid-life and a fall back to nothing.
     */
    @Override
    public void glimmerwispGlow(GlimmerwispEntity wisp, Vec3[] pinned) {
        // a glow pinned to the given points, fading in and back out
        CreatureParticleSpawner.spawnParticle(wisp.level(), CreatureParticles.GLOW,
                pinned[0].x, pinned[0].y, pinned[0].z,
                0, 0, 0, true, 0, 0, 0, 0, 20,
                .8, .95, .35, 1, 1, 70, true,true,
                new ParticleComponent[]{new ParticleComponent.PropertyControl(
                        ParticleComponent.PropertyControl.EnumParticleProperty.ALPHA,
                        new ParticleComponent.KeyTrack(new float[]{0, .8f, 0}, new float[]{0, .5f, 1}),
                        false
                ),new ParticleComponent.PinLocation(pinned)});
    }

    @Override
    public void gembackSparkle(GembackEntity gem, double x, double y, double z) {
        // Velocity is zero; scale and alpha over time come entirely from SPARKLE_DATA's curves.
        CreatureParticleSpawner.spawn(gem.level(), SPARKLE_DATA,
                x,y,z,0,0,0);
    }

    /**
     * One immutable orb template shared by every death burst, since none of its values vary per
     * particle.
     */
    private static final OrbParticleData WISP_ORB = new OrbParticleData(WISP_R, WISP_G, WISP_B,1.5F,25);

    @Override
    public void glimmerwispDeath(GlimmerwispEntity wisp) {
        RandomSource rand = wisp.getRandom();
        // it comes apart: growing dust clouds and bright little orbs
        for (int i = 0; i < 8; i++) {
            // Eight iterations yield eight clouds and eight orbs; a fresh CloudParticleData is
            // needed each time because its size argument is randomised to 10–30. Cloud velocity
            // spans ±0.125 per axis, orb velocity ±0.1, both from the same point 0.3 above the
            // wisp's feet.
            wisp.level().addParticle(new CloudParticleData(CreatureParticles.CLOUD,
                    WISP_R, WISP_G, WISP_B, 10 + 20 * rand.nextFloat(), 30,
                    CloudParticleData.EnumCloudBehavior.GROW, .9f),
                    wisp.getX(), wisp.getY() + 0.3, wisp.getZ(),
                    .25 * (rand.nextFloat() - .5), .25 * (rand.nextFloat() - .5),
                    .25 * (rand.nextFloat() - .5));
            wisp.level().addParticle(
                    WISP_ORB,
                    wisp.getX(), wisp.getY() + 0.3, wisp.getZ(),
                    .2f * (rand.nextFloat() - .5f), .2f * (rand.nextFloat() - .5f),
                    .2f * (rand.nextFloat() - .5f));
        }
    }

    @Override
    public void bossMusicRequest(SelvitecCreature boss) {
        // Request and stop both pass the boss to BossMusicPlayer, so that class tracks which boss
        // the music belongs to.
        BossMusicPlayer.requestBossMusic(boss);
    }

    @Override
    public void bossMusicStop(SelvitecCreature boss) {
        BossMusicPlayer.stopBossMusic(boss);
    }

    /* --------------------------------------------------------------------
     * The FORGEBOUND_COLOSSUS
     * --------------------------------------------------------------------*/

    @Override
    public ColossusDust colossusOverheadImpact(ForgeboundColossusEntity colossus) {
        // The ColossusDust built by the helper is returned straight to the entity logic that asked
        // for the impact.
        return ColossusEffects.overheadImpact(colossus);
    }

    @Override
    public void colossusStomp(ForgeboundColossusEntity colossus, int tick) {
        ColossusEffects.stomp(colossus, tick);
    }

    /* --------------------------------------------------------------------
     * CRAGLING
     * --------------------------------------------------------------------*/

    @Override
    public void craglingTick(CraglingEntity cragling, BlockState ground) {
        // Cragling, fissure, spike and earth-break hooks all route to CraglingEffects, with the
        // ground block state passed through where the caller supplies one.
        CraglingEffects.tick(cragling, ground);
    }

    @Override
    public void craglingDying(CraglingEntity cragling) {
        CraglingEffects.dying(cragling);
    }

    @Override
    public void craglingSlam(CraglingEntity cragling, BlockState ground) {
        CraglingEffects.slam(cragling, ground);
    }

    @Override
    public void groundFissureRumble(GroundFissureEntity fissure) {
        CraglingEffects.fissureRumble(fissure);
    }

    @Override
    public void groundFissureTrail(GroundFissureEntity fissure, BlockState ground) {
        CraglingEffects.fissureTrail(fissure, ground);
    }

    @Override
    public void stoneSpikeEmerge(StoneSpikeEntity spike) {
        CraglingEffects.spikeEmerge(spike);
    }

    @Override
    public void earthEffectBreak(EarthEffectEntity effect) {
        CraglingEffects.earthBreak(effect);
    }

    @Override
    public void rumbleFollows(Rumbler rumbler) {
        // Rumble, pillar and boulder hooks all route to GeomancyEffects.
        GeomancyEffects.rumble(rumbler);
    }

    @Override
    public void pillarBreak(RisingPillarEntity pillar) {
        GeomancyEffects.pillarBreak(pillar);
    }

    @Override
    public void boulderRise(BoulderEntity boulder) {
        GeomancyEffects.boulderRise(boulder);
    }

    @Override
    public void boulderShot(BoulderProjectileEntity boulder, Vec3 ringOffset, float scale) {
        GeomancyEffects.boulderShot(boulder, ringOffset, scale);
    }

    /* --------------------------------------------------------------------
     * The STONESHAPER and the Gauntlet
     * --------------------------------------------------------------------*/

    @Override
    public void stoneshaperDisappear(StoneshaperEntity boss, int tick) {
        // The disappear effect takes the tick so the helper can vary it over the sequence, while
        // the gauntlet hooks below take only the player.
        StoneshaperEffects.disappear(boss, tick);
    }

    @Override
    public void trialObstructionMarked(StoneshaperEntity boss, List<BlockPos> blocks) {
        StoneshaperEffects.obstructionMarked(boss, blocks);
    }

    @Override
    public void gauntletSlamLanded(Player player) {
        StoneshaperEffects.slamLanded(player);
    }

    @Override
    public void gauntletTunnelEntered(Player player) {
        StoneshaperEffects.tunnelEntered(player);
    }

    @Override
    public void gauntletTunnelLeft(Player player) {
        StoneshaperEffects.tunnelLeft(player);
    }

    /* --------------------------------------------------------------------
     * Freezing
     * --------------------------------------------------------------------*/

    private static final SnowflakeParticleData SNOW_40 =
            new SnowflakeParticleData(40, false);
    /**
     * Pale blue-white mist template used by frozenTick; built once and reused for every freezing
     * mist particle.
     */
    private static final CloudParticleData WISP_FADE_CLOUD = new CloudParticleData(
            CreatureParticles.CLOUD, .75f, .75f, 1,
            15, 25, CloudParticleData.EnumCloudBehavior.CONSTANT, 1);
    /**
     * Count scales with body volume height × width²: a 2-tall, 1-wide body gives 10 + 2 = 12
     * flakes, a 2 × 2 body gives 10 + 8 = 18; the cast truncates any fraction.
     */
    @Override
    public void frozenStart(LivingEntity e) {
        // snowflakes burst outward from the body's center, more for bigger bodies
        int particleSpawnIterations = (int) (10 + e.getBbHeight() * e.getBbWidth() * e.getBbWidth() * 1);

        for(int i = 0; i < particleSpawnIterations; i++) {
            // Offsets width × [0,1) - width/2 place x and z uniformly across the bounding box,
            // e.g. ±0.5 around the centre for width 1.
            double x = e.getX() + e.getBbWidth() * e.getRandom().nextFloat() -  e.getBbWidth() /2.0f;
            double z = e.getZ() + e.getBbWidth() * e.getRandom().nextFloat() -  e.getBbWidth() /2.0f;
            double y = e.getY() + e.getBbHeight() * e.getRandom().nextFloat();

            // Direction runs from the body's mid-height centre to the spawn point, then is scaled
            // by 0.1 so each flake flies outward at that speed; a point landing almost exactly on
            // the centre normalizes to a zero vector and the flake does not move.
            Vec3 vel = new Vec3(x - e.getX(), y - (e.getY() + e.getBbHeight() /2), z - e.getZ()).normalize();

            e.level().addParticle(
                    SNOW_40,
                    x,
                    y,
                    z,
                    vel.x * 0.1,
                    vel.y * 0.1,
                    vel.z * 0.1
            );
        }
    }
    /**
     * Uses the same volume-based count as frozenStart, so the break shows as many pieces as the
     * freeze.
     */
    @Override
    public void frozenEnd(LivingEntity e) {
        // ice shards as the ice breaks, more for bigger bodies
        int particleSpawnIterations = (int) (10 + e.getBbHeight() * e.getBbWidth() * e.getBbWidth() * 1);

        for(int i = 0; i < particleSpawnIterations; i++) {
            double x = e.getX() + e.getBbWidth() * e.getRandom().nextFloat() -  e.getBbWidth() /2.0f;
            double z = e.getZ() + e.getBbWidth() * e.getRandom().nextFloat() -  e.getBbWidth() /2.0f;
            // Shards start 0.3 higher than the body span and have zero velocity, so any motion
            // comes from the block particle itself.
            double y = e.getY() + e.getBbHeight() * e.getRandom().nextFloat() + 0.3f;

            e.level().addParticle(
                    new BlockParticleOption(ParticleTypes.BLOCK, Blocks.ICE.defaultBlockState()), x, y, z, 0, 0, 0
            );
        }
    }

    /**
     * Each call adds one mist cloud and one snowflake at two independently chosen points in the
     * bounding box; both drift down at 0.01 per tick.
     */
    @Override
    public void frozenTick(LivingEntity e) {
        double x = e.getX() + e.getBbWidth() * e.getRandom().nextFloat() - e.getBbWidth() /2.0f;
        double z = e.getZ() + e.getBbWidth() * e.getRandom().nextFloat() - e.getBbWidth() /2.0f;
        double y = e.getY() + e.getBbHeight() * e.getRandom().nextFloat();

        // a slowly sinking cold mist and a snowflake somewhere on the body
        e.level().addParticle(
                WISP_FADE_CLOUD,
                x,
                y,
                z,
                0,
                -0.01f,
                0
        );

        // Picking a fresh point keeps the flake from sitting exactly on the mist.
        x = e.getX() + e.getBbWidth() * e.getRandom().nextFloat() - e.getBbWidth() /2.0f;
        z = e.getZ() + e.getBbWidth() * e.getRandom().nextFloat() - e.getBbWidth() /2.0f;
        y = e.getY() + e.getBbHeight() * e.getRandom().nextFloat();

        e.level().addParticle(
                SNOW_40,
                x,
                y,
                z,
                0,
                -0.01,
                0
        );
    }

    @Override
    public void cliffWyrmSwoop(CliffWyrmEntity wyrm) {
        // A new sound instance is built around the wyrm on every call, so overlapping swoops each
        // get their own sound.
        Minecraft.getInstance().getSoundManager().play(new CliffWyrmSwoopSound(wyrm));
    }

    @Override
    public void iceBreathSound(Entity entity) {
        // Same pattern as the swoop: one new sound instance per call, built around the breathing
        // entity.
        Minecraft.getInstance().getSoundManager().play(new IceBreathSound(entity));
    }

    @Override
    public void moonPawRaised(Player player, InteractionHand hand, MoonPaw paw, List<LivingEntity> affected) {
        // Player, hand, paw and the affected list are forwarded as given; MoonPawEffects decides
        // what each affected entity shows.
        MoonPawEffects.raised(player, hand, paw, affected);
    }
}
