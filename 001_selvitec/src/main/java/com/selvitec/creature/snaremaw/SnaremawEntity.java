/*
 * Defines a rooted biting plant whose whole attack runs in its server-side tick. The target goals
 * pick the last attacker or a nearby player. Each tick it turns to face that target, starts the
 * 14-tick bite when the target is in reach and no animation is playing, and deals damage only on
 * bite frame 7. Zero movement speed and full knockback resistance keep it in place, and its sounds
 * come from the shared sound registry.
 */
package com.selvitec.creature.snaremaw;

import com.selvitec.creature.AnimatedSelvitecCreature;
import com.selvitec.creature.anim.CreatureAnimation;
import com.selvitec.registry.SelvitecSounds;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * A snaremaw: a carnivorous plant rooted where it grew. It never moves, but snaps at anything
 * that comes within reach of its maw.
 */
public class SnaremawEntity extends AnimatedSelvitecCreature {
    /**
     * Lasts 14 ticks, and damage lands at BITE_FRAME partway through, so a target has a moment to
     * step back out of reach.
     */
    public static final CreatureAnimation BITE_ANIMATION = new CreatureAnimation(14);
    /** Tick of the bite on which the jaws close. */
    static final int BITE_FRAME = 7;
    /**
     * Distance in blocks, measured with distanceTo. A bite starts within 2.5 and still lands up to
     * 3.0 (REACH + 0.5).
     */
    static final double REACH = 2.5;

    public SnaremawEntity(EntityType<? extends SnaremawEntity> type, Level level) {
        super(type, level);
    }

    /**
     * FOLLOW_RANGE 8 bounds how far the target goals look for a target.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return createCreatureAttributes()
                .add(Attributes.MAX_HEALTH, 20.0)
                .add(Attributes.ATTACK_DAMAGE, 5.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
                .add(Attributes.MOVEMENT_SPEED, 0.0)
                .add(Attributes.FOLLOW_RANGE, 8.0);
    }

    @Override
    protected void registerGoals() {
        // In a goal selector the lower number runs first, so hitting back at an attacker outranks
        // hunting the nearest player.
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // Only target goals are registered, so nothing walks it toward the target: the target has
        // to come into reach.
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    protected int deathDuration() {
        return 20;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public void tick() {
        super.tick();
        // Bites are decided on the server only, and a dying snaremaw stops biting.
        if (level().isClientSide() || !isAlive()) return;
        LivingEntity target = getTarget();
        if (target == null) return;
        getLookControl().setLookAt(target, 30F, 30F);
        // Requiring no running animation keeps a bite from restarting itself. A target at 2.0
        // starts a bite; one at 2.6 does not.
        if (animation() == null && distanceTo(target) <= REACH) {
            setAnimation(BITE_ANIMATION);
        } else if (animation() == BITE_ANIMATION && animationTick() == BITE_FRAME && distanceTo(target) <= REACH + 0.5) {
            playSound(SelvitecSounds.SNAREMAW_BITE, 1F, 1F);
            // The cast holds because client-side ticks returned above.
            doHurtTarget((ServerLevel) level(), target, 1F, 1F);
        }
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return SelvitecSounds.SNAREMAW_RUSTLE;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SelvitecSounds.SNAREMAW_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SelvitecSounds.SNAREMAW_DIE;
    }
}
