/*
 * A boss beast whose behaviour hangs on two synced flags: ACTIVE (awake, which also shows the boss
 * bar) and HAS_CRYSTAL (cleared by fire damage). Its server tick times each attack from the
 * current animation and its frame: it spawns and discards the breath entity, fires the ice ball
 * and lands the double swipe's second hit. FightGoal starts those animations according to how far
 * away the target is and counts down the ranged cooldown. LegSolver runs every tick on both sides
 * to measure how far each foot must reach to the ground. The client model feeds mouth and hand
 * positions in through setSocketPosArray, and the ice ball is fired from the mouth position once
 * it is set.
 */
package com.selvitec.creature.rimefang;

import com.selvitec.creature.AnimatedSelvitecCreature;
import com.selvitec.creature.SelvitecCreatures;
import com.selvitec.creature.anim.CreatureAnimation;
import com.selvitec.registry.SelvitecSounds;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/**
 * The Rimefang: a great frost beast that sleeps until disturbed. Awake, it swipes with its claws
 * (once or twice), breathes freezing air and hurls balls of ice. The rime crystal on its back
 * melts if it burns; with the crystal still whole, it drops one.
 */
public class RimefangEntity extends AnimatedSelvitecCreature {
    /**
     * Synced so the client can show the boss bar, which hasBossBar ties to this flag.
     */
    private static final EntityDataAccessor<Boolean> ACTIVE = SynchedEntityData.defineId(RimefangEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Starts true and is cleared only by fire damage; the only way it becomes true again is by
     * loading a save that says so.
     */
    private static final EntityDataAccessor<Boolean> HAS_CRYSTAL = SynchedEntityData.defineId(RimefangEntity.class, EntityDataSerializers.BOOLEAN);

    public static final CreatureAnimation SWIPE_ANIMATION = new CreatureAnimation(30);
    public static final CreatureAnimation SWIPE_TWICE_ANIMATION = new CreatureAnimation(45);
    public static final CreatureAnimation ICE_BREATH_ANIMATION = new CreatureAnimation(70);
    public static final CreatureAnimation ICE_BALL_ANIMATION = new CreatureAnimation(40);

    /**
     * These are animationTick values checked in tick: breath from 15 to 60 of the breath
     * animation, the ball at 20, and the second swipe's hit at 32.
     */
    static final int BREATH_START = 15, BREATH_END = 60, BALL_FRAME = 20, SECOND_SWIPE_FRAME = 32;
    /**
     * WAKE_RANGE is compared with distanceTo(target) in tick; SWIPE_RANGE is compared with
     * targetDistance in FightGoal.
     */
    static final double WAKE_RANGE = 10, SWIPE_RANGE = 5;

    /** Which paw the next swipe comes from. */
    public boolean swingWhichArm;
    /** Where its legs reach the ground, for the model. */
    public final LegSolver legSolver = new LegSolver();

    /** Right hand, left hand and mouth, as placed by the client's model. */
    private final Vec3[] socketPos = {Vec3.ZERO, Vec3.ZERO, Vec3.ZERO};
    /**
     * Keeps hold of the live breath so it can be discarded at BREATH_END, or as soon as a
     * different animation takes over.
     */
    private IceBreathEntity breath;
    /**
     * Counted down once per server tick; FightGoal sets it to 120 when it starts a ranged attack
     * and only picks a new one once it is back at zero.
     */
    private int rangedCooldown;
    /**
     * The second blow of the double swipe. Two goals on one animation would fight over the look
     * control, so this one is only used for its hit.
     */
    private RimefangSwipeGoal secondSwipe;

    public RimefangEntity(EntityType<? extends RimefangEntity> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Knockback resistance 1.0 means blows do not push it back.
        return createCreatureAttributes()
                .add(Attributes.MAX_HEALTH, 180.0)
                .add(Attributes.ARMOR, 8.0)
                .add(Attributes.ATTACK_DAMAGE, 9.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
                .add(Attributes.MOVEMENT_SPEED, 0.25)
                .add(Attributes.FOLLOW_RANGE, 32.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // A new Rimefang starts asleep with its crystal whole; readAdditionalSaveData falls back
        // to the same defaults.
        builder.define(ACTIVE, false);
        builder.define(HAS_CRYSTAL, true);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        // Both swipe goals sit at priority 1, ahead of FightGoal at 2.
        goalSelector.addGoal(1, new RimefangSwipeGoal(this, SWIPE_ANIMATION, 1.5F, 5F, 3F, 120F, 1F, 14));
        goalSelector.addGoal(1, new RimefangSwipeGoal(this, SWIPE_TWICE_ANIMATION, 1.2F, 5F, 3F, 120F, 0.8F, 14));
        goalSelector.addGoal(2, new FightGoal());
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // Passing true makes this goal target only players it can see.
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    public boolean getActive() {
        return entityData.get(ACTIVE);
    }

    public boolean getHasCrystal() {
        return entityData.get(HAS_CRYSTAL);
    }

    /** Index 0 right hand, 1 left hand, 2 mouth. */
    public void setSocketPosArray(int index, Vec3 pos) {
        // An index outside 0 to 2 throws ArrayIndexOutOfBoundsException.
        socketPos[index] = pos;
    }

    @Override
    public boolean hasBossBar() {
        return getActive();
    }

    @Override
    public BossEvent.BossBarColor bossBarColor() {
        return BossEvent.BossBarColor.BLUE;
    }

    @Override
    protected int deathDuration() {
        return 40;
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Any hurt call wakes it, even one that the superclass then refuses.
        entityData.set(ACTIVE, true);
        // Fire melts the rime crystal on its back.
        if (source.is(DamageTypeTags.IS_FIRE)) entityData.set(HAS_CRYSTAL, false);
        return super.hurtServer(level, source, amount);
    }

    @Override
    public void tick() {
        super.tick();
        // Runs before the client return so the foot heights also update on the client.
        legSolver.update(this);
        if (level().isClientSide() || !isAlive()) return;
        LivingEntity target = getTarget();
        // The !getActive() test makes the wake sound play once per waking.
        if (!getActive() && target != null && distanceTo(target) < WAKE_RANGE) {
            entityData.set(ACTIVE, true);
            playSound(SelvitecSounds.RIMEFANG_WAKE, 2F, 1F);
        }
        if (rangedCooldown > 0) rangedCooldown--;
        // At frame 32 of the double swipe, a goal that was never registered is built lazily on
        // first use and asked only to deal its hit, so no second goal competes for movement or
        // looking.
        if (animation() == SWIPE_TWICE_ANIMATION && animationTick() == SECOND_SWIPE_FRAME) {
            if (secondSwipe == null) secondSwipe = new RimefangSwipeGoal(this, SWIPE_TWICE_ANIMATION, 1.5F, 5F, 3F, 120F, 0.8F, SECOND_SWIPE_FRAME);
            secondSwipe.hitEntities();
        }
        if (animation() == ICE_BREATH_ANIMATION) {
            // The breath starts at frame 15 and stops at frame 60. If it is already null at frame
            // 60, nothing happens.
            if (animationTick() == BREATH_START) {
                playSound(SelvitecSounds.RIMEFANG_ICE_BREATH_START, 2F, 1F);
                breath = new IceBreathEntity(SelvitecCreatures.ICE_BREATH, level());
                breath.setCaster(this);
                // This is only the first placement; the breath's own tick re-snaps it half a block
                // below the eyes on each later server tick.
                breath.snapTo(getX(), getEyeY(), getZ(), yHeadRot, getXRot());
                level().addFreshEntity(breath);
            } else if (animationTick() == BREATH_END && breath != null) {
                breath.discard();
                breath = null;
            }
        } else if (breath != null) {
            breath.discard();
            breath = null;
        }
        // With no target at frame 20, that frame passes and no ball is fired.
        if (animation() == ICE_BALL_ANIMATION && animationTick() == BALL_FRAME && target != null) {
            playSound(SelvitecSounds.RIMEFANG_ICE_BALL_SHOOT, 2F, 1F);
            IceBallEntity ball = new IceBallEntity(SelvitecCreatures.ICE_BALL, level());
            // The comparison is by reference, so the eye position is used while the mouth slot
            // still holds the initial Vec3.ZERO.
            Vec3 from = socketPos[2] != Vec3.ZERO ? socketPos[2] : getEyePosition();
            ball.setPos(from.x, from.y, from.z);
            ball.setCaster(this);
            // The ball flies 1.2 blocks a tick toward the target's eyes; a target 12 blocks away
            // is reached in about 10 ticks.
            ball.shoot(target.getEyePosition().subtract(from).normalize().scale(1.2));
            level().addFreshEntity(ball);
        }
    }

    /** Picks a blow for its distance from the target, while awake and free. */
    private final class FightGoal extends Goal {
        FightGoal() {
            // Holding MOVE and LOOK keeps other goals that need them from steering while it runs.
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            // It runs only between animations, so an attack in progress is never replaced by this
            // goal.
            return getActive() && getTarget() != null && getTarget().isAlive() && animation() == null;
        }

        @Override
        public void tick() {
            LivingEntity target = getTarget();
            if (target == null || animation() != null) return;
            getLookControl().setLookAt(target, 30F, 30F);
            // Within 5 blocks it swipes; beyond that, a ranged attack needs the cooldown at zero,
            // fewer than 12 blocks and a line of sight.
            if (targetDistance <= SWIPE_RANGE) {
                getNavigation().stop();
                // Flipping the arm on every swipe makes the paws alternate.
                swingWhichArm = !swingWhichArm;
                // One swipe in three, on average, is the double swipe.
                setAnimation(random.nextInt(3) == 0 ? SWIPE_TWICE_ANIMATION : SWIPE_ANIMATION);
            } else if (rangedCooldown == 0 && targetDistance < 12 && hasLineOfSight(target)) {
                getNavigation().stop();
                // Breath and ball are equally likely, and each starts the 120-tick cooldown.
                rangedCooldown = 120;
                setAnimation(random.nextBoolean() ? ICE_BREATH_ANIMATION : ICE_BALL_ANIMATION);
            } else {
                // It also walks in when it is within 12 blocks but the cooldown or the line of
                // sight blocks a ranged attack.
                getNavigation().moveTo(target, 1.0);
            }
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            // Ticking every tick keeps the choice of blow from lagging behind the target's
            // movement.
            return true;
        }
    }

    /** Keeps each of the four feet on the ground beneath it. */
    public static final class LegSolver {
        /**
         * Leg takes (side, forward), so the back feet sit 1.3 behind the centre and the front feet
         * 1.3 ahead, each 1.2 to either side.
         */
        public final Leg backLeft = new Leg(-1.2F, -1.3F), backRight = new Leg(1.2F, -1.3F),
                frontLeft = new Leg(-1.2F, 1.3F), frontRight = new Leg(1.2F, 1.3F);

        void update(RimefangEntity body) {
            for (Leg leg : new Leg[]{backLeft, backRight, frontLeft, frontRight}) leg.update(body);
        }
    }

    /** One foot: its offset from the body, and how far the ground under it lies below the body. */
    public static final class Leg {
        /** How far ahead of the body's centre the foot stands. */
        public final float forward;
        private final float side;
        private float height, prevHeight;

        Leg(float side, float forward) {
            this.side = side;
            this.forward = forward;
        }

        /** Drop from the body's feet to the ground under this foot, smoothed between ticks. */
        public float getHeight(float partialTick) {
            return Mth.lerp(partialTick, prevHeight, height);
        }

        void update(RimefangEntity body) {
            // The old height is kept so getHeight can blend the last two ticks.
            prevHeight = height;
            float yaw = body.yBodyRot * Mth.DEG_TO_RAD;
            // The offset turns with the body's yaw. At yaw 0 the foot is at (X + side, Z +
            // forward); at 90° it is at (X − forward, Z + side).
            double x = body.getX() + Mth.cos(yaw) * side - Mth.sin(yaw) * forward;
            double z = body.getZ() + Mth.sin(yaw) * side + Mth.cos(yaw) * forward;
            // The search starts one block above the body's feet, so ground a block higher than the
            // feet stops it at once with a drop of 0.
            BlockPos.MutableBlockPos pos = BlockPos.containing(x, body.getY() + 1, z).mutable();
            float drop = 0;
            // Looks down at most three blocks for something to stand on.
            for (int i = 0; i < 5 && body.level().getBlockState(pos).getCollisionShape(body.level(), pos).isEmpty(); i++) {
                pos.move(0, -1, 0);
                // The drop is measured from the body's feet to the top of the block now being
                // tested. Example: with the body at y 64 and ground topping out at 63, the tested
                // blocks 65 and 64 are empty and 63 is solid. The drop goes −1, then 0, then 1,
                // and stops there.
                drop = (float) (body.getY() - (pos.getY() + 1));
            }
            // A negative drop (ground above the feet) and one past 3 (no ground found) are clamped
            // to the 0 to 3 range.
            height = Math.max(0, Math.min(3, drop));
        }
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // Both flags are saved so a sleeping Rimefang stays asleep and a melted crystal stays
        // melted after a reload.
        output.putBoolean("active", getActive());
        output.putBoolean("has_crystal", getHasCrystal());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        entityData.set(ACTIVE, input.getBooleanOr("active", false));
        entityData.set(HAS_CRYSTAL, input.getBooleanOr("has_crystal", true));
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return SelvitecSounds.RIMEFANG_GROWL_1;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SelvitecSounds.RIMEFANG_GROWL_2;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SelvitecSounds.RIMEFANG_DIE;
    }

    @Override
    public boolean hasBossMusic() {
        // Boss music is requested whether or not it is awake, unlike the boss bar.
        return true;
    }

    @Override
    public SoundEvent bossMusic() {
        return SelvitecSounds.RIMEFANG_THEME;
    }
}
