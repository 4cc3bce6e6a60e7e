/*
 * Base for the duskprowler variants, with isHowler left to subclasses. The server sets a synced
 * night-form flag from whether it is dark outside. That flag gates all hostile behaviour: the
 * player target goal, the stalk goal and wall clinging, and it also chooses between day and night
 * sounds. In night form the stalk goal creeps toward a target more than three blocks away. When
 * close, it asks for a leap ability that launches the prowler and strikes once as it lands.
 * Clinging is a synced direction, and through onClimbable it turns on vanilla climbing.
 */
package com.selvitec.creature.duskprowler;

import com.geckolib.animation.RawAnimation;
import com.selvitec.creature.GeoSelvitecCreature;
import com.selvitec.creature.ability.AbilitySection;
import com.selvitec.creature.ability.AbilityType;
import com.selvitec.creature.ability.CreatureAbility;
import com.selvitec.creature.ability.HurtAbility;
import com.selvitec.creature.ability.SimpleAnimationAbility;
import com.selvitec.creature.ability.UseAbilityGoal;
import com.selvitec.registry.SelvitecSounds;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * A duskprowler: a wolfish creature that lives two lives. By day it wanders harmlessly; at night
 * it takes its night form, stalks players in packs, clings to walls and leaps on its prey,
 * drooling. Its marks follow the phase of the moon.
 */
public abstract class AbstractDuskprowler extends GeoSelvitecCreature {
    /**
     * Synced to clients. CLING holds the wall face being gripped, and DOWN means no grip.
     */
    private static final EntityDataAccessor<Boolean> NIGHT_FORM = SynchedEntityData.defineId(AbstractDuskprowler.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> STALKING = SynchedEntityData.defineId(AbstractDuskprowler.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Direction> CLING = SynchedEntityData.defineId(AbstractDuskprowler.class, EntityDataSerializers.DIRECTION);

    public static final AbilityType<AbstractDuskprowler, HurtAbility<AbstractDuskprowler>> HURT_ABILITY = new AbilityType<>(
            "duskprowler_hurt", (type, user) -> new HurtAbility<>(type, user, RawAnimation.begin().thenPlay("hurt"), 10, 10));
    public static final AbilityType<AbstractDuskprowler, SimpleAnimationAbility<AbstractDuskprowler>> DIE_ABILITY = new AbilityType<>(
            "duskprowler_die", (type, user) -> new SimpleAnimationAbility<>(type, user, RawAnimation.begin().thenPlay("death"), 25));
    public static final AbilityType<AbstractDuskprowler, LeapAbility> LEAP_ABILITY = new AbilityType<>("duskprowler_leap", LeapAbility::new);

    /** Drool streams hanging from the jaws in night form; each slot's point is kept by the client. */
    public List<Vec3[]> droolPositions = new ArrayList<>();
    /** Clinging to a wall that has no block above the grip, so the arm reaches up. */
    public boolean missingWallClingUpperBlock;

    protected AbstractDuskprowler(EntityType<? extends AbstractDuskprowler> type, Level level) {
        super(type, level);
        // Four drool slots, each a one-element array so the stored point can be replaced in place.
        for (int i = 0; i < 4; i++) droolPositions.add(new Vec3[]{Vec3.ZERO});
    }

    public static AttributeSupplier.Builder createAttributes() {
        return createCreatureAttributes()
                .add(Attributes.MAX_HEALTH, 24.0)
                .add(Attributes.ATTACK_DAMAGE, 5.0)
                .add(Attributes.MOVEMENT_SPEED, 0.3)
                .add(Attributes.FOLLOW_RANGE, 32.0);
    }

    /** The moon's phase (0 full to 7) over {@code pos}, as it rules the duskprowlers' marks. */
    public static int moonPhase(Level level, Vec3 pos) {
        return level.getMoonPhase();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(NIGHT_FORM, false);
        builder.define(STALKING, false);
        builder.define(CLING, Direction.DOWN);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(1, new UseAbilityGoal<>(this, DIE_ABILITY));
        goalSelector.addGoal(1, new UseAbilityGoal<>(this, LEAP_ABILITY));
        goalSelector.addGoal(2, new UseAbilityGoal<>(this, HURT_ABILITY, false));
        goalSelector.addGoal(3, new StalkGoal());
        // Once the target is within three blocks the stalk goal stops, and this melee goal one
        // priority lower can take over.
        goalSelector.addGoal(4, new MeleeAttackGoal(this, 1.2, false));
        goalSelector.addGoal(7, new WaterAvoidingRandomStrollGoal(this, 0.7));
        goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 8F));
        goalSelector.addGoal(9, new RandomLookAroundGoal(this));
        // Players are targeted only while the prowler is in night form; the predicate reads the
        // current flag whenever the goal searches.
        targetSelector.addGoal(1, new DuskprowlerHurtByTargetGoal(this, true));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, 0, true, false,
                (target, level) -> getNightForm()));
    }

    public abstract boolean isHowler();

    public boolean getNightForm() {
        return entityData.get(NIGHT_FORM);
    }

    public Direction getClingDirection() {
        return entityData.get(CLING);
    }

    public void setStalking(boolean stalking) {
        entityData.set(STALKING, stalking);
    }

    @Override
    public AbilityType<?, ?>[] getAbilities() {
        return new AbilityType[]{HURT_ABILITY, DIE_ABILITY, LEAP_ABILITY};
    }

    @Override
    public AbilityType<?, ?> getHurtAbility() {
        return HURT_ABILITY;
    }

    @Override
    public AbilityType<?, ?> getDeathAbility() {
        return DIE_ABILITY;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return getNightForm() ? SelvitecSounds.DUSKPROWLER_NIGHT_IDLE_1 : SelvitecSounds.DUSKPROWLER_DAY_IDLE_1;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return getNightForm() ? SelvitecSounds.DUSKPROWLER_NIGHT_HURT_1 : SelvitecSounds.DUSKPROWLER_DAY_HURT_1;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return getNightForm() ? SelvitecSounds.DUSKPROWLER_NIGHT_DEATH : SelvitecSounds.DUSKPROWLER_DAY_DEATH;
    }

    @Override
    public boolean onClimbable() {
        // Any grip other than DOWN counts as being on a ladder, so vanilla climbing movement
        // carries the prowler up the wall.
        return getClingDirection() != Direction.DOWN;
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide()) {
            Direction cling = getClingDirection();
            // Clients recompute this flag from the synced grip: it is true when the block above
            // the gripped block is not solid.
            missingWallClingUpperBlock = cling != Direction.DOWN && !level().getBlockState(blockPosition().relative(cling).above()).isSolid();
            return;
        }
        // The server alone decides day or night from the level's darkness check, then syncs the
        // result.
        boolean night = level().isDarkOutside();
        // Only a change is acted on, so the transform sound plays once per switch.
        if (night != getNightForm()) {
            entityData.set(NIGHT_FORM, night);
            playSound(night ? SelvitecSounds.DUSKPROWLER_NIGHT_TRANSFORM : SelvitecSounds.DUSKPROWLER_DAY_TRANSFORM, 1F, 1F);
            // The switch to day drops the target and the stalking flag, which returns the prowler
            // to wandering.
            if (!night) {
                setTarget(null);
                setStalking(false);
            }
        }
        updateCling();
    }

    /** Grips the wall it is pressed against while climbing toward its prey. */
    private void updateCling() {
        Direction cling = Direction.DOWN;
        // A grip needs night form, a sideways collision and being off the ground. The wall is the
        // block ahead in the facing direction, and only a solid block is held.
        if (getNightForm() && horizontalCollision && !onGround()) {
            Direction facing = getDirection();
            BlockPos wall = blockPosition().relative(facing);
            if (level().getBlockState(wall).isSolid()) {
                cling = facing;
                missingWallClingUpperBlock = !level().getBlockState(wall.above()).isSolid();
            }
        }
        // Written only when the grip actually changes, so the synced value is not set again every
        // tick.
        if (cling != getClingDirection()) entityData.set(CLING, cling);
    }

    /** Creeps toward its prey at night and leaps from a few blocks away. */
    private final class StalkGoal extends Goal {
        StalkGoal() {
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            LivingEntity target = getTarget();
            // Runs only beyond 3 blocks and with no ability active; nearer targets are left to the
            // melee goal.
            return getNightForm() && target != null && target.isAlive() && distanceTo(target) > 3 && getActiveAbility() == null;
        }

        @Override
        public void start() {
            // The synced stalking flag is raised for the goal's whole run and lowered when the
            // goal stops.
            setStalking(true);
        }

        @Override
        public void stop() {
            setStalking(false);
        }

        @Override
        public void tick() {
            LivingEntity target = getTarget();
            if (target == null) return;
            getLookControl().setLookAt(target, 30F, 30F);
            double dist = distanceTo(target);
            // Within 7 blocks and on the ground, each tick has a one-in-ten chance to leap.
            // Otherwise the prowler walks up at 0.8 speed.
            if (dist < 7 && onGround() && random.nextInt(10) == 0) {
                sendAbilityMessage(LEAP_ABILITY);
            } else {
                getNavigation().moveTo(target, 0.8);
            }
        }
    }

    /** A crouch, a spring at the target's position, and a landing. */
    public static final class LeapAbility extends CreatureAbility<AbstractDuskprowler> {
        private static final RawAnimation LEAP_ANIM = RawAnimation.begin().thenPlay("leap");
        /**
         * Whether this leap has already landed its blow. Reset at each start.
         */
        private boolean hit;

        public LeapAbility(AbilityType<AbstractDuskprowler, LeapAbility> type, AbstractDuskprowler user) {
            // 8 ticks of crouch, the instant spring, then 14 ticks of recovery in which the
            // landing blow can land.
            super(type, user, new AbilitySection[]{
                    new AbilitySection.Duration(AbilitySection.Type.STARTUP, 8),
                    new AbilitySection.Instant(AbilitySection.Type.ACTIVE),
                    new AbilitySection.Duration(AbilitySection.Type.RECOVERY, 14)});
        }

        @Override
        public void start() {
            super.start();
            hit = false;
            playAnimation(LEAP_ANIM);
        }

        @Override
        protected void beginSection(AbilitySection section) {
            super.beginSection(section);
            AbstractDuskprowler user = getUser();
            LivingEntity target = user.getTarget();
            // Only the server launches, and only at the start of the active section while there is
            // a target.
            if (section.sectionType != AbilitySection.Type.ACTIVE || target == null || user.level().isClientSide()) return;
            Vec3 to = target.position().subtract(user.position());
            Vec3 flat = new Vec3(to.x, 0, to.z);
            double distance = flat.length();
            // A target straight above or below gives no horizontal direction, so no leap is made.
            if (distance < 1.0E-3) return;
            // Enough speed to cover the ground in about ten ticks, and a hop to clear it.
            user.playSound(SelvitecSounds.DUSKPROWLER_NIGHT_ATTACK_BIG, 1F, 1F);
            // Example: a target 6 blocks away gives 6 / 8 = 0.75 per tick horizontally plus 0.45
            // upward. From 12 blocks away the 1.5 is capped to 1.4.
            user.setDeltaMovement(flat.normalize().scale(Math.min(1.4, distance / 8)).add(0, 0.45, 0));
            // Marks the new motion to be sent to clients, so they see the jump that the server
            // set.
            user.hurtMarked = true;
        }

        @Override
        public void tickUsing() {
            super.tickUsing();
            AbstractDuskprowler user = getUser();
            LivingEntity target = user.getTarget();
            // During recovery only, the first tick on which the prowler's box, grown by 0.8,
            // overlaps the target deals the blow. The hit flag stops a second blow in the same
            // leap.
            if (!user.level().isClientSide() && target != null && getCurrentSection() != null
                    && getCurrentSection().sectionType == AbilitySection.Type.RECOVERY && !hit
                    && user.getBoundingBox().inflate(0.8).intersects(target.getBoundingBox())) {
                hit = true;
                user.doHurtTarget((net.minecraft.server.level.ServerLevel) user.level(), target, 1.5F, 1F);
            }
        }
    }
}
