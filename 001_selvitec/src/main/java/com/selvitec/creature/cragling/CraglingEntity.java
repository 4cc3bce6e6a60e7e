/*
 * A ground creature whose combat runs through the ability system. UseAbilityGoals run its death,
 * slam and hurt abilities, and its fight goal asks for a slam by sending a message. The slam does
 * all its work when its instant active section begins. On the client it plays effects; on the
 * server it spawns a ground fissure aimed at the target and a stone spike under each living thing
 * close by. ground() samples the block under the creature's feet, both for the client's effects
 * and for the spikes' block.
 */
package com.selvitec.creature.cragling;

import com.geckolib.animation.RawAnimation;
import com.selvitec.creature.CreatureEffects;
import com.selvitec.creature.GeoSelvitecCreature;
import com.selvitec.creature.SelvitecCreatures;
import com.selvitec.creature.ability.AbilitySection;
import com.selvitec.creature.ability.AbilityType;
import com.selvitec.creature.ability.CreatureAbility;
import com.selvitec.creature.ability.HurtAbility;
import com.selvitec.creature.ability.SimpleAnimationAbility;
import com.selvitec.creature.ability.UseAbilityGoal;
import com.selvitec.creature.effect.GroundFissureEntity;
import com.selvitec.creature.effect.StoneSpikeEntity;
import com.selvitec.registry.SelvitecSounds;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * A cragling: a living heap of basalt with stones orbiting its feet. It slams the ground to send
 * a fissure running at its foe, and raises stone spikes under foes that stand close.
 */
public class CraglingEntity extends GeoSelvitecCreature {
    /**
     * Plays the "hurt" animation. The two 10s are HurtAbility's own timing arguments.
     */
    public static final AbilityType<CraglingEntity, HurtAbility<CraglingEntity>> HURT_ABILITY = new AbilityType<>(
            "cragling_hurt", (type, user) -> new HurtAbility<>(type, user, RawAnimation.begin().thenPlay("hurt"), 10, 10));
    /**
     * Plays "death" over 30 ticks. start() is extended so the client also shows the dying effect
     * as soon as the ability begins.
     */
    public static final AbilityType<CraglingEntity, SimpleAnimationAbility<CraglingEntity>> DIE_ABILITY = new AbilityType<>(
            "cragling_die", (type, user) -> new SimpleAnimationAbility<>(type, user, RawAnimation.begin().thenPlay("death"), 30) {
                @Override
                public void start() {
                    super.start();
                    if (getUser().level().isClientSide()) CreatureEffects.get().craglingDying(getUser());
                }
            });
    public static final AbilityType<CraglingEntity, SlamAbility> SLAM_ABILITY = new AbilityType<>("cragling_slam", SlamAbility::new);

    /** Where its feet are, for the stones that orbit them. */
    public Vec3[] feetPos = {Vec3.ZERO};

    public CraglingEntity(EntityType<? extends CraglingEntity> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return createCreatureAttributes()
                .add(Attributes.MAX_HEALTH, 30.0)
                .add(Attributes.ARMOR, 8.0)
                .add(Attributes.ATTACK_DAMAGE, 5.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.6)
                .add(Attributes.MOVEMENT_SPEED, 0.2)
                .add(Attributes.FOLLOW_RANGE, 24.0);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        // The ability goals sit above the fight goal at priority 3, so a running ability takes
        // precedence over chasing.
        goalSelector.addGoal(1, new UseAbilityGoal<>(this, DIE_ABILITY));
        goalSelector.addGoal(1, new UseAbilityGoal<>(this, SLAM_ABILITY));
        goalSelector.addGoal(2, new UseAbilityGoal<>(this, HURT_ABILITY, false));
        goalSelector.addGoal(3, new FightGoal());
        goalSelector.addGoal(7, new WaterAvoidingRandomStrollGoal(this, 0.6));
        goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 8F));
        goalSelector.addGoal(9, new RandomLookAroundGoal(this));
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    public AbilityType<?, ?>[] getAbilities() {
        return new AbilityType[]{HURT_ABILITY, DIE_ABILITY, SLAM_ABILITY};
    }

    @Override
    public AbilityType<?, ?> getHurtAbility() {
        return HURT_ABILITY;
    }

    @Override
    public AbilityType<?, ?> getDeathAbility() {
        return DIE_ABILITY;
    }

    BlockState ground() {
        // Samples the block 0.2 below the feet, so a cragling standing on a block gets that block
        // rather than the air it stands in.
        return level().getBlockState(BlockPos.containing(getX(), getY() - 0.2, getZ()));
    }

    @Override
    public void tick() {
        super.tick();
        // Overwritten on every tick on both sides. The client then passes the current ground block
        // to its ambient effect.
        feetPos[0] = position();
        if (level().isClientSide() && isAlive()) CreatureEffects.get().craglingTick(this, ground());
    }

    /**
     * Slams the ground: a fissure runs at the target, and spikes burst under everything close.
     */
    public static final class SlamAbility extends CreatureAbility<CraglingEntity> {
        private static final RawAnimation SLAM_ANIM = RawAnimation.begin().thenPlay("slam");

        public SlamAbility(AbilityType<CraglingEntity, SlamAbility> type, CraglingEntity user) {
            // 12 ticks of wind-up, an instant strike, then 16 ticks of recovery.
            super(type, user, new AbilitySection[]{
                    new AbilitySection.Duration(AbilitySection.Type.STARTUP, 12),
                    new AbilitySection.Instant(AbilitySection.Type.ACTIVE),
                    new AbilitySection.Duration(AbilitySection.Type.RECOVERY, 16)});
        }

        @Override
        public void start() {
            super.start();
            playAnimation(SLAM_ANIM);
        }

        @Override
        protected void beginSection(AbilitySection section) {
            super.beginSection(section);
            // Only the start of the active section does anything. Startup and recovery just let
            // the animation play out.
            if (section.sectionType != AbilitySection.Type.ACTIVE) return;
            CraglingEntity user = getUser();
            // The client draws the slam's effects and stops there. Only the server spawns
            // entities.
            if (user.level().isClientSide()) {
                CreatureEffects.get().craglingSlam(user, user.ground());
                return;
            }
            ServerLevel level = (ServerLevel) user.level();
            user.playSound(SelvitecSounds.CRAGLING_SLAM, 1.5F, 1F);
            LivingEntity target = user.getTarget();
            // Yaw toward the target in the game's convention: a target due south (+Z) gives 0
            // degrees, and one due east (+X) gives atan2(-1, 0) = -90. With no target, the fissure
            // runs the way the cragling faces.
            float yaw = target != null
                    ? (float) Math.toDegrees(Math.atan2(-(target.getX() - user.getX()), target.getZ() - user.getZ()))
                    : user.getYRot();
            GroundFissureEntity fissure = new GroundFissureEntity(SelvitecCreatures.GROUND_FISSURE, level);
            // The fissure starts at the cragling's feet with zero pitch and records the cragling
            // as its caster.
            fissure.snapTo(user.getX(), user.getY(), user.getZ(), yaw, 0);
            fissure.setCaster(user);
            level.addFreshEntity(fissure);
            // One spike for each living entity that entitiesNearby returns within 3. Each spike is
            // placed at that entity's feet with a random yaw and is made of the block under the
            // cragling.
            for (LivingEntity near : user.entitiesNearby(LivingEntity.class, 3)) {
                StoneSpikeEntity spike = new StoneSpikeEntity(SelvitecCreatures.STONE_SPIKE, level);
                spike.snapTo(near.getX(), near.getY(), near.getZ(), user.getRandom().nextFloat() * 360, 0);
                spike.setCaster(user);
                spike.setBlock(user.ground());
                level.addFreshEntity(spike);
            }
        }
    }

    /** Closes in on the target, slamming whenever it is near enough and free. */
    private final class FightGoal extends Goal {
        FightGoal() {
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            // Yields while any ability runs, so it does not steer during a slam.
            return getTarget() != null && getTarget().isAlive() && getActiveAbility() == null;
        }

        @Override
        public void tick() {
            LivingEntity target = getTarget();
            if (target == null) return;
            getLookControl().setLookAt(target, 30F, 30F);
            // Within 10 blocks, each tick has a one-in-twenty chance of stopping to slam.
            // Otherwise, and always when farther away, it walks toward the target.
            if (targetDistance < 10 && random.nextInt(20) == 0) {
                getNavigation().stop();
                sendAbilityMessage(SLAM_ABILITY);
            } else {
                getNavigation().moveTo(target, 1.0);
            }
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return SelvitecSounds.CRAGLING_IDLE;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SelvitecSounds.CRAGLING_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SelvitecSounds.CRAGLING_DEATH;
    }
}
