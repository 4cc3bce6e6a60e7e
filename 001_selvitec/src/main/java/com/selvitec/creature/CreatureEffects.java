/*
 * Routes client-only creature effects through one replaceable implementation: shared code calls
 * get() and then a hook, and until install replaces the holder's initial anonymous instance every
 * hook does nothing. The client calls install at start with an implementation that overrides the
 * hooks it needs, and any hook it leaves alone still does nothing. Only colossusOverheadImpact
 * returns a value, so it is the one hook whose callers must handle null.
 */
package com.selvitec.creature;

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
import com.selvitec.creature.stoneshaper.StoneshaperEntity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * The client-only side of the creatures (particles, sounds, music, screen effects), called from
 * common code. Every hook does nothing by default, which is what a dedicated server keeps; the
 * client installs its own implementation at start.
 */
public interface CreatureEffects {

    /** Holder of the installed implementation; starts as the server's do-nothing one. */
    final class Installed {
        /**
         * A holder only, never instantiated.
         */
        private Installed() {}

        /**
         * The anonymous instance overrides nothing, so each hook runs its empty default.
         */
        static CreatureEffects current = new CreatureEffects() {};
    }

    /**
     * Returns whatever was installed last; a reference taken before install keeps the do-nothing
     * instance.
     */
    static CreatureEffects get() {
        return Installed.current;
    }

    /**
     * Replaces the holder's instance outright, with no check on the argument; passing null makes
     * get return null.
     */
    static void install(CreatureEffects effects) {
        Installed.current = effects;
    }

    /** The dust a colossus impact leaves, which the client keeps animating. */
    interface ColossusDust {}

    /**
     * The masked-person hooks all take the entity; teleport and heal stream also take a tick
     * count.
     */
    default void maskedFootstep(MaskedPersonEntity person) {}
    default void maskedGlow(MaskedPersonEntity person) {}
    default void maskedTeleport(MaskedPersonEntity person, int tick) {}
    default void maskedHealStart(MaskedPersonEntity person) {}
    default void maskedHealStream(MaskedPersonEntity person, int tick) {}
    default void glimmerwispPuff(GlimmerwispEntity wisp) {}
    /**
     * Besides the wisp, this hook receives an array of positions.
     */
    default void glimmerwispGlow(GlimmerwispEntity wisp, Vec3[] pinned) {}
    default void glimmerwispDeath(GlimmerwispEntity wisp) {}
    default void gembackSparkle(GembackEntity gem, double x, double y, double z) {}
    /**
     * Boss music is asked for and stopped with the boss creature as the key.
     */
    default void bossMusicRequest(SelvitecCreature boss) {}
    default void bossMusicStop(SelvitecCreature boss) {}
    /** Null where no client draws the dust. */
    default ColossusDust colossusOverheadImpact(ForgeboundColossusEntity colossus) { return null; }
    /**
     * Stomp passes a tick count as well as the colossus.
     */
    default void colossusStomp(ForgeboundColossusEntity colossus, int tick) {}
    /**
     * The cragling hooks that take a block state get the ground block under it.
     */
    default void craglingTick(CraglingEntity cragling, BlockState ground) {}
    default void craglingDying(CraglingEntity cragling) {}
    default void craglingSlam(CraglingEntity cragling, BlockState ground) {}
    default void groundFissureRumble(GroundFissureEntity fissure) {}
    default void groundFissureTrail(GroundFissureEntity fissure, BlockState ground) {}
    default void stoneSpikeEmerge(StoneSpikeEntity spike) {}
    default void earthEffectBreak(EarthEffectEntity effect) {}
    /**
     * The hook receives the Rumbler, not a concrete entity.
     */
    default void rumbleFollows(Rumbler rumbler) {}
    default void pillarBreak(RisingPillarEntity pillar) {}
    default void boulderRise(BoulderEntity boulder) {}
    /**
     * A boulder shot also carries an offset vector and a scale factor.
     */
    default void boulderShot(BoulderProjectileEntity boulder, Vec3 ringOffset, float scale) {}
    default void stoneshaperDisappear(StoneshaperEntity boss, int tick) {}
    /**
     * The marked blocks arrive as a list of positions.
     */
    default void trialObstructionMarked(StoneshaperEntity boss, List<BlockPos> blocks) {}
    /**
     * The gauntlet hooks are keyed by the player alone.
     */
    default void gauntletSlamLanded(Player player) {}
    default void gauntletTunnelEntered(Player player) {}
    default void gauntletTunnelLeft(Player player) {}
    /**
     * Start, end and per-tick hooks for a frozen living entity.
     */
    default void frozenStart(LivingEntity e) {}
    default void frozenEnd(LivingEntity e) {}
    default void frozenTick(LivingEntity e) {}
    default void cliffWyrmSwoop(CliffWyrmEntity wyrm) {}
    default void iceBreathSound(Entity entity) {}
    /**
     * Carries the player, the hand, the paw and the list of entities it affects.
     */
    default void moonPawRaised(Player player, InteractionHand hand, MoonPaw paw, List<LivingEntity> affected) {}
}
