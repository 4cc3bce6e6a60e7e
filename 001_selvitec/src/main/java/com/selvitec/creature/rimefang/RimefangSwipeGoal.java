/*
 * Runs a melee swipe tied to an animation. It captures the creature's target at start, keeps
 * turning toward that target until damageFrame, and on exactly that animation tick hits living
 * entities near the creature that fall inside a horizontal arc centred on its body rotation. The
 * damage and knockback multipliers go to doHurtTarget for each hit. onAttack is an empty hook
 * called after every hit.
 */
package com.selvitec.creature.rimefang;

import com.selvitec.creature.anim.CreatureAnimation;
import com.selvitec.creature.anim.SimpleAnimationGoal;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;

public class RimefangSwipeGoal extends SimpleAnimationGoal<RimefangEntity> {

    /**
     * Captured once in start and may be null, in which case the creature does not turn.
     */
    protected LivingEntity entityTarget;
    protected final float applyKnockbackMultiplier;
    protected final float range;
    protected final float height;
    protected final float arc;
    protected final float damageMultiplier;
    /**
     * The hit happens only on the tick where animationTick equals this value exactly.
     */
    protected final int damageFrame;

    public RimefangSwipeGoal(RimefangEntity creature, CreatureAnimation animation, float applyKnockback, float range, float height, float arc, float damageMultiplier, int damageFrame) {
        super(creature, animation, false, false);
        this.applyKnockbackMultiplier = applyKnockback;
        this.range = range;
        this.height = height;
        this.arc = arc;
        this.damageMultiplier = damageMultiplier;
        this.damageFrame = damageFrame;
        // Only LOOK is claimed, so this goal does not take the movement control flags.
        setFlags(EnumSet.of(Goal.Flag.LOOK));
    }

    @Override
    public void start() {
        super.start();
        entityTarget = creature.getTarget();
    }

    @Override
    public void tick() {
        // Before the damage frame, the creature turns toward the target by at most 30 degrees per
        // tick on each axis.
        if(creature.animationTick() < damageFrame && entityTarget != null){
            creature.lookAt(entityTarget, 30.0F, 30.0F);
        } else if (creature.animationTick() == damageFrame) {
            hitEntities();
        }
    }

    public void hitEntities(){
        if (creature.level() instanceof ServerLevel serverLevel) {
            List<LivingEntity> entitiesHit = creature.entitiesNearby(LivingEntity.class, range, height, range, range);
            for (LivingEntity entityHit : entitiesHit) {
                //calculate angle that entity is to the creature
                float entityHitAngle = (float)((Math.atan2(entityHit.getZ() - creature.getZ(), entityHit.getX() - creature.getX()) * (180 / Math.PI) - 90) % 360);
                //bring the body rotation into the range 0 to 360
                float entityAttackingAngle = creature.yBodyRot % 360f;
                // Java's % keeps the sign, so negative results are shifted by 360. For a target
                // straight along +X, atan2 gives 0, minus 90 gives -90, and that becomes 270.
                if (entityHitAngle < 0) {
                    entityHitAngle += 360f;
                }
                if (entityAttackingAngle < 0) {
                    entityAttackingAngle += 360f;
                }
                //see if it falls into the proper arc
                float entityRelativeAngle = entityHitAngle - entityAttackingAngle;
                // Horizontal distance minus half the target's width, so a wide target counts as
                // close as soon as its edge is in range.
                float entityHitDistance = (float) Math.sqrt((entityHit.getZ() - creature.getZ()) * (entityHit.getZ() - creature.getZ()) + (entityHit.getX() - creature.getX()) * (entityHit.getX() - creature.getX())) - entityHit.getBbWidth() / 2;
                // The last two clauses handle wrap-around at 0/360. With arc 90, a hit angle of
                // 350 and a body angle of 5, the relative angle is 345, which is at least 315 and
                // so passes.
                if ((entityHitDistance <= range && entityRelativeAngle <= arc / 2f && entityRelativeAngle >= -arc / 2f) || (entityRelativeAngle >= (360f - arc / 2f)) || (entityRelativeAngle <= (-360f + arc / 2f))) {
                    creature.doHurtTarget(serverLevel, entityHit, damageMultiplier, applyKnockbackMultiplier);
                    onAttack(entityHit, damageMultiplier, applyKnockbackMultiplier);
                }
            }
        }
    }

    /**
     * Empty by default. Subclasses can add per-hit effects after damage has been applied.
     */
    protected void onAttack(LivingEntity entityTarget, float damageMultiplier, float applyKnockbackMultiplier){

    }
}
