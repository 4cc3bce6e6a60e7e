/*
 * Holds the Stoneshaper boss's abilities as nested CreatureAbility subclasses, each built from
 * timed sections: startup, active and recovery. They hook start, beginSection and complete to play
 * animations and sounds, and they change the world only on the server. Their shared state lives on
 * the boss: the trial pillar, platforms, testing player and guardProjectileTarget. Dying, failing
 * and passing all tear the trial down through clearTrial. Passing ends by activating
 * DISAPPEAR_ABILITY, whose completion removes the boss.
 */
package com.selvitec.creature.stoneshaper;

import com.geckolib.animation.RawAnimation;
import com.selvitec.creature.CreatureEffects;
import com.selvitec.creature.SelvitecCreatures;
import com.selvitec.creature.ability.AbilitySection;
import com.selvitec.creature.ability.AbilityType;
import com.selvitec.creature.ability.CreatureAbility;
import com.selvitec.creature.effect.EarthEffectEntity;
import com.selvitec.creature.geomancy.BoulderProjectileEntity;
import com.selvitec.creature.geomancy.RisingPillarEntity;
import com.selvitec.creature.geomancy.TrialPlatformEntity;
import com.selvitec.registry.SelvitecSounds;

import java.util.ArrayList;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * The Stoneshaper's moves: starting, failing and passing the trial, dying, hurling boulders,
 * guarding against projectiles and disappearing.
 */
public final class StoneshaperMoves {
    /**
     * Never instantiated; the class only holds the shared helper and the nested abilities.
     */
    private StoneshaperMoves() {}

    /** Clears the trial's earth: the pillar sinks and the platforms crumble. */
    static void clearTrial(StoneshaperEntity boss) {
        // The pillar may be null when no trial was raised, or already removed; only a live pillar
        // is told to fall.
        RisingPillarEntity pillar = boss.getPillar();
        if (pillar != null && !pillar.isRemoved()) pillar.startFalling();
        // Iterating a copy means any change to the boss's platform list while platforms are
        // discarded cannot disturb the loop.
        for (TrialPlatformEntity platform : new ArrayList<>(boss.getPlatforms())) platform.discard();
        boss.setLivePaths(0);
    }

    /** Falls and lies still; the body lingers through the recovery before it goes. */
    public static final class DieAbility extends CreatureAbility<StoneshaperEntity> {
        private static final RawAnimation DEATH = RawAnimation.begin().thenPlay("death");

        public DieAbility(AbilityType<StoneshaperEntity, DieAbility> type, StoneshaperEntity user) {
            // 40 active plus 84 recovery ticks, 124 in all, during which the body lies still
            // before it goes.
            super(type, user, new AbilitySection[]{
                    new AbilitySection.Duration(AbilitySection.Type.ACTIVE, 40),
                    new AbilitySection.Duration(AbilitySection.Type.RECOVERY, 84)});
        }

        @Override
        public void start() {
            super.start();
            playAnimation(DEATH);
            // The trial is torn down as soon as death begins, so the pillar and platforms do not
            // outlast the boss.
            if (!getUser().level().isClientSide()) clearTrial(getUser());
        }

        @Override
        public boolean damageInterrupts() {
            // Damage cannot cut the death short.
            return false;
        }
    }

    /** Laughs, then raises the trial pillar under itself and rides it up. */
    public static final class StartTrialAbility extends CreatureAbility<StoneshaperEntity> {
        private static final RawAnimation START = RawAnimation.begin().thenPlay("laugh");

        public StartTrialAbility(AbilityType<StoneshaperEntity, StartTrialAbility> type, StoneshaperEntity user) {
            // The pillar appears at the instant ACTIVE section, right after the 20-tick laugh, and
            // 20 recovery ticks follow.
            super(type, user, new AbilitySection[]{
                    new AbilitySection.Duration(AbilitySection.Type.STARTUP, 20),
                    new AbilitySection.Instant(AbilitySection.Type.ACTIVE),
                    new AbilitySection.Duration(AbilitySection.Type.RECOVERY, 20)});
        }

        @Override
        public void start() {
            super.start();
            playAnimation(START);
            getUser().playSound(SelvitecSounds.STONESHAPER_TEST_START, 1.5F, 1F);
        }

        @Override
        protected void beginSection(AbilitySection section) {
            super.beginSection(section);
            StoneshaperEntity boss = getUser();
            // Everything below runs once, on the server, as the instant ACTIVE section begins;
            // other sections get only the base behaviour.
            if (section.sectionType != AbilitySection.Type.ACTIVE || boss.level().isClientSide()) return;
            // The trial timer and the recorded motion are reset before the new pillar exists, so
            // nothing carries over from an earlier trial.
            boss.setTestTimePassed(0);
            boss.forgetTrialMotion();
            // The pillar takes the look of the block under the boss; when that block is air, stone
            // is used instead.
            BlockState ground = boss.level().getBlockState(boss.blockPosition().below());
            TrialPillarEntity pillar = new TrialPillarEntity(SelvitecCreatures.TRIAL_PILLAR, boss.level(), boss,
                    ground.isAir() ? Blocks.STONE.defaultBlockState() : ground);
            // The pillar is spawned at the boss's exact position so that it rises beneath it.
            pillar.setPos(boss.getX(), boss.getY(), boss.getZ());
            boss.level().addFreshEntity(pillar);
            // Keeping the pillar on the boss is what lets clearTrial make it sink later.
            boss.setPillar(pillar);
        }
    }

    /** Shakes its head at a failed trial; the pillar sinks and the challenger is let go. */
    public static final class FailTrialAbility extends CreatureAbility<StoneshaperEntity> {
        private static final RawAnimation FAIL = RawAnimation.begin().thenPlay("hurt");

        public FailTrialAbility(AbilityType<StoneshaperEntity, FailTrialAbility> type, StoneshaperEntity user) {
            // A single 40-tick active section for the head shake.
            super(type, user, new AbilitySection[]{new AbilitySection.Duration(AbilitySection.Type.ACTIVE, 40)});
        }

        @Override
        public void start() {
            super.start();
            playAnimation(FAIL);
            StoneshaperEntity boss = getUser();
            boss.playSound(SelvitecSounds.STONESHAPER_DISAPPOINT, 1.5F, 1F);
            // The earth is cleared when the head shake begins.
            if (!boss.level().isClientSide()) clearTrial(boss);
        }

        @Override
        protected void complete() {
            super.complete();
            // The challenger is let go only at completion, after the 40 ticks, so the boss keeps
            // its testing player for the whole animation.
            if (!getUser().level().isClientSide()) getUser().setTestingPlayer(null);
        }
    }

    /** Congratulates the challenger who reached it: the reward drops, then it disappears. */
    public static final class PassTrialAbility extends CreatureAbility<StoneshaperEntity> {
        private static final RawAnimation PASS = RawAnimation.begin().thenPlay("talk");

        public PassTrialAbility(AbilityType<StoneshaperEntity, PassTrialAbility> type, StoneshaperEntity user) {
            // The reward drops at the instant ACTIVE section, 20 ticks in, and 30 recovery ticks
            // follow before the boss leaves.
            super(type, user, new AbilitySection[]{
                    new AbilitySection.Duration(AbilitySection.Type.STARTUP, 20),
                    new AbilitySection.Instant(AbilitySection.Type.ACTIVE),
                    new AbilitySection.Duration(AbilitySection.Type.RECOVERY, 30)});
        }

        @Override
        public void start() {
            super.start();
            playAnimation(PASS);
            getUser().playSound(SelvitecSounds.STONESHAPER_CONGRATS, 1.5F, 1F);
        }

        @Override
        public boolean damageInterrupts() {
            // Damage cannot stop the congratulation before the reward and the exit.
            return false;
        }

        @Override
        protected void beginSection(AbilitySection section) {
            super.beginSection(section);
            if (section.sectionType == AbilitySection.Type.ACTIVE && !getUser().level().isClientSide()) {
                getUser().playSound(SelvitecSounds.STONESHAPER_MAKE_GAUNTLET, 1.5F, 1F);
                // Runs once, on the server, at the instant ACTIVE section.
                getUser().dropTrialReward();
            }
        }

        @Override
        protected void complete() {
            super.complete();
            StoneshaperEntity boss = getUser();
            if (!boss.level().isClientSide()) {
                // Order on completion: the trial earth goes, the challenger is released, and then
                // the disappear ability starts, which discards the boss when it completes.
                clearTrial(boss);
                boss.setTestingPlayer(null);
                boss.activateAbility(StoneshaperEntity.DISAPPEAR_ABILITY);
            }
        }
    }

    /** Tears a boulder from the ground and hurls it at the target. */
    public static final class AttackAbility extends CreatureAbility<StoneshaperEntity> {
        private static final RawAnimation ATTACK = RawAnimation.begin().thenPlay("attack");

        /**
         * A boulder raised during the windup and not yet thrown. It is null when none is waiting,
         * so beginSection throws only what start created.
         */
        private BoulderProjectileEntity boulder;

        public AttackAbility(AbilityType<StoneshaperEntity, AttackAbility> type, StoneshaperEntity user) {
            super(type, user, new AbilitySection[]{
                    new AbilitySection.Duration(AbilitySection.Type.STARTUP, 15),
                    new AbilitySection.Instant(AbilitySection.Type.ACTIVE),
                    new AbilitySection.Duration(AbilitySection.Type.RECOVERY, 25)});
        }

        @Override
        public void start() {
            super.start();
            playAnimation(ATTACK);
            StoneshaperEntity boss = getUser();
            // No boulder is made on the client or without a target, and beginSection then skips
            // the throw because boulder is null. When one is made, one time in four (nextInt(4) ==
            // 0) it is large, otherwise medium.
            if (boss.level().isClientSide() || boss.getTarget() == null) return;
            // The boulder rises beside it during the windup.
            boulder = boss.newBoulderProjectile(boss.getRandom().nextInt(4) == 0
                    ? EarthEffectEntity.Tier.LARGE : EarthEffectEntity.Tier.MEDIUM);
            // directionFromRotation(0, yBodyRot + 90) is a flat unit vector a quarter turn from
            // the body's facing. Scaled by 2, it sets the boulder 2 blocks to the side and 1 block
            // up.
            Vec3 side = Vec3.directionFromRotation(0, boss.yBodyRot + 90).scale(2);
            boulder.setPos(boss.getX() + side.x, boss.getY() + 1, boss.getZ() + side.z);
            // It is activated and added at start so it stands beside the boss through the 15-tick
            // windup.
            boulder.activate();
            boss.level().addFreshEntity(boulder);
        }

        @Override
        protected void beginSection(AbilitySection section) {
            super.beginSection(section);
            StoneshaperEntity boss = getUser();
            LivingEntity target = boss.getTarget();
            // The target is read again at the throw; if it was lost during the windup, nothing is
            // thrown.
            if (section.sectionType != AbilitySection.Type.ACTIVE || boulder == null || target == null) return;
            boss.playSound(SelvitecSounds.STONESHAPER_ATTACK, 1.5F, 1F);
            // The aim runs from the boulder to the centre of the target's box, normalised and
            // scaled to the boulder's own speed. Example: a target 6 blocks east with speed 1.5
            // gives (6,0,0) → (1,0,0) → (1.5,0,0).
            Vec3 aim = target.getBoundingBox().getCenter().subtract(boulder.position());
            boulder.shoot(aim.normalize().scale(boulder.getSpeed()));
            // Clearing the field stops the same boulder from being thrown twice.
            boulder = null;
        }
    }

    /** Raises a slab of earth in the way of an incoming projectile, which breaks on it. */
    public static final class GuardAbility extends CreatureAbility<StoneshaperEntity> {
        private static final RawAnimation GUARD = RawAnimation.begin().thenPlay("guard");

        public GuardAbility(AbilityType<StoneshaperEntity, GuardAbility> type, StoneshaperEntity user) {
            // The wall rises 4 ticks after the guard starts, and 16 recovery ticks follow.
            super(type, user, new AbilitySection[]{
                    new AbilitySection.Duration(AbilitySection.Type.STARTUP, 4),
                    new AbilitySection.Instant(AbilitySection.Type.ACTIVE),
                    new AbilitySection.Duration(AbilitySection.Type.RECOVERY, 16)});
        }

        @Override
        public void start() {
            super.start();
            playAnimation(GUARD);
        }

        @Override
        protected void beginSection(AbilitySection section) {
            super.beginSection(section);
            StoneshaperEntity boss = getUser();
            // The projectile comes from the boss's field, which this ability does not set; when it
            // is null there is nothing to block.
            Projectile incoming = boss.guardProjectileTarget;
            if (section.sectionType != AbilitySection.Type.ACTIVE || boss.level().isClientSide() || incoming == null) return;
            boss.playSound(SelvitecSounds.STONESHAPER_GROUND_HIT, 1.5F, 1F);
            BoulderProjectileEntity wall = boss.newBoulderProjectile(EarthEffectEntity.Tier.SMALL);
            // The small boulder goes halfway across the ground between the projectile and the
            // boss, at the boss's feet. Example: projectile at x=10 and boss at x=0 gives x=5.
            Vec3 between = incoming.position().lerp(boss.position(), 0.5);
            wall.setPos(between.x, boss.getY(), between.z);
            boss.level().addFreshEntity(wall);
            // The projectile is removed outright and the field cleared, so the next guard needs a
            // freshly noted projectile.
            incoming.discard();
            boss.guardProjectileTarget = null;
        }
    }

    /** Sinks into the ground in a cloud of dust and is gone. */
    public static final class DisappearAbility extends CreatureAbility<StoneshaperEntity> {
        /**
         * The length of the single active section; the boss is removed when it ends.
         */
        static final int DURATION = 40;
        private static final RawAnimation DISAPPEAR = RawAnimation.begin().thenPlay("disappear");

        public DisappearAbility(AbilityType<StoneshaperEntity, DisappearAbility> type, StoneshaperEntity user) {
            super(type, user, new AbilitySection[]{new AbilitySection.Duration(AbilitySection.Type.ACTIVE, DURATION)});
        }

        @Override
        public void start() {
            super.start();
            playAnimation(DISAPPEAR);
            getUser().playSound(SelvitecSounds.STONESHAPER_DISAPPEAR, 1.5F, 1F);
        }

        @Override
        public boolean damageInterrupts() {
            // Damage cannot interrupt the exit.
            return false;
        }

        @Override
        public void tickUsing() {
            super.tickUsing();
            StoneshaperEntity boss = getUser();
            // Only the client draws the dust, passing the ticks in use so the effect can advance
            // with the sinking.
            if (boss.level().isClientSide()) CreatureEffects.get().stoneshaperDisappear(boss, getTicksInUse());
        }

        @Override
        protected void complete() {
            super.complete();
            // The server discards the boss once the 40 ticks are up.
            if (!getUser().level().isClientSide()) getUser().discard();
        }
    }
}
