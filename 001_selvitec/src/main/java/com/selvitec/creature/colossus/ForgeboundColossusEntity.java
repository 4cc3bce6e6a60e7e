/*
 * A boss that sits dormant until damage wakes it, or until its target comes within WAKE_RANGE, and
 * then chases and attacks with timed animations. The awake flag is synced to clients and saved,
 * and it controls both the boss bar and the fight goal. The fight goal only starts an attack
 * animation. On the animation's key ticks the client plays effects and the server applies the
 * damage, and both sides test the same frame constants.
 */
package com.selvitec.creature.colossus;

import com.selvitec.creature.AnimatedSelvitecCreature;
import com.selvitec.creature.CreatureEffects;
import com.selvitec.creature.anim.ControlledAnimation;
import com.selvitec.creature.anim.CreatureAnimation;
import com.selvitec.registry.SelvitecSounds;

import java.util.EnumSet;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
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
 * The Forgebound Colossus: an armoured giant that stands dormant until a player comes close or
 * strikes it. Awake, it walks down its target and fights with its greataxe: wide swings to
 * either side, an overhead slam that shakes the ground, and stomps.
 */
public class ForgeboundColossusEntity extends AnimatedSelvitecCreature {
    /**
     * Synced so clients can show the boss bar, and saved under "active" so a woken colossus stays
     * awake after reloading.
     */
    private static final EntityDataAccessor<Boolean> ACTIVE = SynchedEntityData.defineId(ForgeboundColossusEntity.class, EntityDataSerializers.BOOLEAN);

    public static final CreatureAnimation ACTIVATE_ANIMATION = new CreatureAnimation(40);
    public static final CreatureAnimation SWING_ANIMATION = new CreatureAnimation(30);
    public static final CreatureAnimation OVERHEAD_ANIMATION = new CreatureAnimation(40);
    public static final CreatureAnimation STOMP_ANIMATION = new CreatureAnimation(30);

    /**
     * Animation ticks on which the blows land, compared by tick() with animationTick() on both
     * sides.
     */
    static final int SWING_FRAME = 15, OVERHEAD_FRAME = 22;
    static final int[] STOMP_FRAMES = {10, 20};
    /**
     * In blocks. WAKE_RANGE is the distance to the target that wakes it, REACH is the side-swing
     * radius (the fight goal stops one block inside it), and SLAM_RADIUS is measured around the
     * slam point.
     */
    static final double WAKE_RANGE = 8, REACH = 4.5, SLAM_RADIUS = 5;

    /** Which side the next swing comes from. */
    public boolean swingDirection;
    /** Eases the walk cycle in and out. */
    public final ControlledAnimation walkAnim = new ControlledAnimation(10);

    public ForgeboundColossusEntity(EntityType<? extends ForgeboundColossusEntity> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return createCreatureAttributes()
                .add(Attributes.MAX_HEALTH, 200.0)
                .add(Attributes.ARMOR, 15.0)
                .add(Attributes.ATTACK_DAMAGE, 12.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
                .add(Attributes.MOVEMENT_SPEED, 0.22)
                .add(Attributes.FOLLOW_RANGE, 32.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(ACTIVE, false);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(1, new FightGoal());
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    public boolean isActive() {
        return entityData.get(ACTIVE);
    }

    /**
     * Does nothing once awake, so repeated hits do not restart the activation animation.
     */
    private void wake() {
        if (isActive()) return;
        entityData.set(ACTIVE, true);
        setAnimation(ACTIVATE_ANIMATION);
    }

    @Override
    public boolean hasBossBar() {
        return isActive();
    }

    @Override
    public BossEvent.BossBarColor bossBarColor() {
        return BossEvent.BossBarColor.RED;
    }

    @Override
    protected int deathDuration() {
        return 40;
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Waking comes before the damage is handled, so even a blow the superclass rejects still
        // wakes the colossus.
        wake();
        return super.hurtServer(level, source, amount);
    }

    @Override
    public void tick() {
        super.tick();
        // A squared horizontal speed above 1.0E-4 (0.01 blocks per tick) counts as walking.
        // walkAnim then eases up, or otherwise eases down, on both sides.
        boolean walking = getDeltaMovement().horizontalDistanceSqr() > 1.0E-4;
        if (walking) walkAnim.increaseTimer();
        else walkAnim.decreaseTimer();
        if (level().isClientSide()) {
            // The client only plays effects. Stomp effects are called on every tick of the stomp
            // animation with the current tick, and they pick their own frames.
            if (animation() == OVERHEAD_ANIMATION && animationTick() == OVERHEAD_FRAME) {
                CreatureEffects.get().colossusOverheadImpact(this);
            } else if (animation() == STOMP_ANIMATION) {
                CreatureEffects.get().colossusStomp(this, animationTick());
            }
            return;
        }
        // From here on the code runs only on the server, and a dead colossus neither wakes nor
        // strikes.
        if (!isAlive()) return;
        // The target goals set a target even while the colossus is dormant, and that is what lets
        // proximity wake it.
        if (!isActive() && getTarget() != null && distanceTo(getTarget()) <= WAKE_RANGE) wake();
        if (animation() == SWING_ANIMATION && animationTick() == SWING_FRAME) cleave();
        if (animation() == OVERHEAD_ANIMATION && animationTick() == OVERHEAD_FRAME) slam(1.5F);
        if (animation() == STOMP_ANIMATION) {
            // Each listed frame lands its own weaker slam, so one stomp hits twice at 0.6, against
            // the overhead's single slam at 1.5.
            for (int frame : STOMP_FRAMES) if (animationTick() == frame) slam(0.6F);
        }
    }

    /** A side swing: everything in reach on the swinging side. */
    private void cleave() {
        ServerLevel level = (ServerLevel) level();
        playSound(SelvitecSounds.COLOSSUS_SWING_1, 1.5F, 1F);
        // Facing is built from the body yaw with zero pitch. A positive dot product with the
        // direction to a victim means the victim stands in front, within 90 degrees to either
        // side.
        Vec3 facing = Vec3.directionFromRotation(0, yBodyRot);
        for (LivingEntity victim : entitiesNearby(LivingEntity.class, REACH)) {
            Vec3 to = victim.position().subtract(position()).normalize();
            if (to.dot(facing) > 0) doHurtTarget(level, victim, 1F, 1.5F);
        }
        // Flips after every swing so the next one is drawn from the other side. The damage dealt
        // does not depend on it.
        swingDirection = !swingDirection;
    }

    /** A blow into the ground: everything standing near is hurt and thrown up. */
    private void slam(float damageFactor) {
        ServerLevel level = (ServerLevel) level();
        // The slam point lies two blocks ahead of the colossus along its body yaw.
        Vec3 centre = position().add(Vec3.directionFromRotation(0, yBodyRot).scale(2));
        for (LivingEntity victim : level.getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(SLAM_RADIUS),
                e -> e != this && e.onGround() && e.position().distanceTo(centre) <= SLAM_RADIUS)) {
            doHurtTarget(level, victim, damageFactor, 1F);
            victim.push(0, 0.5, 0);
        }
    }

    /** Walks the target down and picks a blow for its distance. */
    private final class FightGoal extends Goal {
        FightGoal() {
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            // A dormant colossus never fights, even when it has a target.
            return isActive() && getTarget() != null && getTarget().isAlive();
        }

        @Override
        public void tick() {
            LivingEntity target = getTarget();
            if (target == null) return;
            getLookControl().setLookAt(target, 30F, 30F);
            // While any animation plays, the waking one included, the colossus stands still and
            // only turns toward the target.
            if (animation() != null) {
                getNavigation().stop();
                return;
            }
            // targetDistance is inherited. The colossus closes to within REACH - 1 = 3.5 blocks
            // before it attacks.
            if (targetDistance > REACH - 1) {
                getNavigation().moveTo(target, 1.0);
            } else {
                getNavigation().stop();
                // Each attack has an equal one-in-three chance: 0 gives the overhead, 1 the stomp
                // and 2 the side swing.
                int pick = random.nextInt(3);
                setAnimation(pick == 0 ? OVERHEAD_ANIMATION : pick == 1 ? STOMP_ANIMATION : SWING_ANIMATION);
            }
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            // Makes the goal run on every game tick rather than at the goal selector's reduced
            // rate.
            return true;
        }
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putBoolean("active", isActive());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // A save without the key loads the colossus as dormant.
        entityData.set(ACTIVE, input.getBooleanOr("active", false));
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return SelvitecSounds.COLOSSUS_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SelvitecSounds.COLOSSUS_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SelvitecSounds.COLOSSUS_SCREAM;
    }

    @Override
    public boolean hasBossMusic() {
        return true;
    }

    @Override
    public SoundEvent bossMusic() {
        return SelvitecSounds.COLOSSUS_THEME;
    }
}
