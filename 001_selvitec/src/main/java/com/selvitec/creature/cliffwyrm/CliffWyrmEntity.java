package com.selvitec.creature.cliffwyrm;

import com.selvitec.creature.AnimatedSelvitecCreature;
import com.selvitec.creature.CreatureEffects;
import com.selvitec.creature.SelvitecCreatures;
import com.selvitec.creature.anim.CreatureAnimation;
import com.selvitec.registry.SelvitecSounds;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * A cliff wyrm: it glides in wide circles over where it was born, dives on its prey to bite,
 * and from range hovers to spit venom. It banks into its turns and flaps when it climbs.
 */
public class CliffWyrmEntity extends AnimatedSelvitecCreature {

    /** How it is flying, which the model's wings follow. */
    public enum Movement {
        GLIDING, FLAPPING, HOVERING
    }

    public static final CreatureAnimation SPIT_ANIMATION = new CreatureAnimation(20);
    /** Tick of the spit animation on which the venom leaves the mouth. */
    static final int SPIT_FRAME = 10;
    static final double GLIDE_SPEED = 0.35, DIVE_SPEED = 0.7;
    static final double CIRCLE_RADIUS = 16, CRUISE_HEIGHT = 14;

    public float prevHoverAnimFrac, hoverAnimFrac, prevFlapAnimFrac, flapAnimFrac;
    public float prevBanking, banking, shoulderRot;
    public Movement movement = Movement.GLIDING;
    public double prevMotionX, prevMotionY, prevMotionZ;
    /** Where the mouth is, kept by the renderer, for the spit to leave from. */
    public Vec3[] mouthPos = {Vec3.ZERO};

    private Vec3 home;
    private int spitCooldown;
    private boolean diving;

    public CliffWyrmEntity(EntityType<? extends CliffWyrmEntity> type, Level level) {
        super(type, level);
        setNoGravity(true);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return createCreatureAttributes()
                .add(Attributes.MAX_HEALTH, 30.0)
                .add(Attributes.ATTACK_DAMAGE, 6.0)
                .add(Attributes.FOLLOW_RANGE, 48.0)
                .add(Attributes.FLYING_SPEED, 0.6);
    }

    @Override
    protected void registerGoals() {
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    protected int deathDuration() {
        return 20;
    }

    @Override
    public boolean causeFallDamage(double fallDistance, float multiplier, DamageSource source) {
        return false;
    }

    @Override
    public void tick() {
        Vec3 motion = getDeltaMovement();
        prevMotionX = motion.x;
        prevMotionY = motion.y;
        prevMotionZ = motion.z;
        prevHoverAnimFrac = hoverAnimFrac;
        prevFlapAnimFrac = flapAnimFrac;
        prevBanking = banking;
        float yawBefore = getYRot();
        super.tick();
        if (!level().isClientSide() && isAlive()) fly();
        // Banks into the turn it is making, and levels out as it straightens.
        banking = Mth.lerp(0.2F, banking, Mth.clamp(Mth.wrapDegrees(getYRot() - yawBefore) * 3F, -45F, 45F));
        movement = animation() == SPIT_ANIMATION ? Movement.HOVERING
                : getDeltaMovement().y > 0.05 ? Movement.FLAPPING : Movement.GLIDING;
        hoverAnimFrac = Mth.approach(hoverAnimFrac, movement == Movement.HOVERING ? 1F : 0F, 0.1F);
        flapAnimFrac = Mth.approach(flapAnimFrac, movement == Movement.FLAPPING ? 1F : 0F, 0.1F);
    }

    /** Steers by hand: circling home, diving on its target, or hovering to spit. */
    private void fly() {
        if (home == null) home = position();
        if (spitCooldown > 0) spitCooldown--;
        LivingEntity target = getTarget();
        Vec3 goal;
        double speed = GLIDE_SPEED;
        if (animation() == SPIT_ANIMATION) {
            setDeltaMovement(getDeltaMovement().scale(0.8));
            if (target != null) lookAt(target, 30F, 30F);
            if (animationTick() == SPIT_FRAME && target != null) spitAt(target);
            return;
        }
        if (target != null && target.isAlive()) {
            double dist = distanceTo(target);
            if (!diving && dist > 10 && spitCooldown == 0 && hasLineOfSight(target)) {
                spitCooldown = 80;
                setAnimation(SPIT_ANIMATION);
                return;
            }
            if (!diving && dist < 24) {
                diving = true;
                level().broadcastEntityEvent(this, SWOOP_EVENT);
            }
            goal = target.position().add(0, target.getBbHeight() / 2, 0);
            speed = diving ? DIVE_SPEED : GLIDE_SPEED;
            if (diving && getBoundingBox().inflate(0.5).intersects(target.getBoundingBox())) {
                doHurtTarget((ServerLevel) level(), target, 1F, 1F);
                diving = false;
                spitCooldown = Math.max(spitCooldown, 20);
            }
        } else {
            diving = false;
            // Circles its home at cruising height above the ground there.
            double angle = tickCount * GLIDE_SPEED / CIRCLE_RADIUS;
            int ground = level().getHeight(Heightmap.Types.MOTION_BLOCKING, Mth.floor(home.x), Mth.floor(home.z));
            goal = new Vec3(home.x + Math.cos(angle) * CIRCLE_RADIUS, ground + CRUISE_HEIGHT, home.z + Math.sin(angle) * CIRCLE_RADIUS);
        }
        Vec3 toGoal = goal.subtract(position());
        if (toGoal.lengthSqr() < 1.0E-4) return;
        // Turns its flight toward the goal a little each tick, so it sweeps rather than snaps.
        Vec3 want = toGoal.normalize().scale(speed);
        Vec3 now = getDeltaMovement().lerp(want, 0.1);
        setDeltaMovement(now);
        move(net.minecraft.world.entity.MoverType.SELF, now);
        setYRot((float) (Mth.atan2(now.z, now.x) * Mth.RAD_TO_DEG) - 90F);
        yBodyRot = getYRot();
        yHeadRot = getYRot();
    }

    private void spitAt(LivingEntity target) {
        playSound(SelvitecSounds.CLIFF_WYRM_SPIT, 1.5F, 1F);
        PoisonSpitEntity spit = new PoisonSpitEntity(SelvitecCreatures.POISON_SPIT, level());
        Vec3 from = mouthPos[0] != Vec3.ZERO ? mouthPos[0] : getEyePosition();
        spit.setPos(from.x, from.y, from.z);
        spit.setOwner(this);
        Vec3 aim = target.getEyePosition().subtract(from);
        // Aims a little above, for the drop of the arc.
        spit.setDeltaMovement(aim.normalize().scale(1.2).add(0, aim.horizontalDistance() * 0.01, 0));
        level().addFreshEntity(spit);
    }

    /** Entity event that plays the swoop on clients. */
    static final byte SWOOP_EVENT = 70;

    @Override
    public void handleEntityEvent(byte id) {
        if (id == SWOOP_EVENT) {
            CreatureEffects.get().cliffWyrmSwoop(this);
        } else {
            super.handleEntityEvent(id);
        }
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return SelvitecSounds.CLIFF_WYRM_GROWL_1;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SelvitecSounds.CLIFF_WYRM_GRUNT_1;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SelvitecSounds.CLIFF_WYRM_ROAR_1;
    }
}
