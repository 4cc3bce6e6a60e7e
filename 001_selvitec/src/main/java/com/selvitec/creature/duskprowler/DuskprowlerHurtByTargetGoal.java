/*
 * Retaliation targeting for prowlers that works only while the prowler is in night form and also
 * rallies nearby prowlers against the attacker. The parent's start enables it and, with alerting
 * turned on, runs the overridden alertOthers, which hands the attacker to idle pack members in a
 * box around the mob. Each tick, canContinueToUse repeats the night-form check and drops the
 * target when it is out of range, on the same team, or unseen for too long. Range everywhere comes
 * from the scaled getFollowDistance, and unseenTicks is the only state carried between ticks.
 */
package com.selvitec.creature.duskprowler;

import java.util.List;

import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.scores.PlayerTeam;

public class DuskprowlerHurtByTargetGoal extends HurtByTargetGoal {

    private final AbstractDuskprowler prowler;
    private final boolean checkSight;
    private int unseenTicks;

    public DuskprowlerHurtByTargetGoal(AbstractDuskprowler entity, boolean checkSight, Class<?>... toIgnoreDamage) {
        super(entity, toIgnoreDamage);
        // Turns on pack alerting so the parent's start calls alertOthers.
        this.setAlertOthers();
        this.checkSight = checkSight;
        this.prowler = entity;
    }

    @Override
    protected void alertOthers() {
        double range = this.getFollowDistance();
        // The box reaches range horizontally but only 10 blocks vertically; with a base follow
        // distance of 16 it spans 27.2 blocks each way horizontally.
        AABB box = AABB.unitCubeFromLowerCorner(this.mob.position()).inflate(range, 10.0D, range);

        List<AbstractDuskprowler> pack = this.mob.level().getEntitiesOfClass(AbstractDuskprowler.class, box, EntitySelector.NO_SPECTATORS);
        for (Mob other : pack) {
            if (this.mob != other &&
                    other.getTarget() == null &&
                    (!(this.mob instanceof TamableAnimal tamable) || tamable.getOwner() == ((TamableAnimal)other).getOwner()) &&
                    !other.isAlliedTo(this.mob.getLastHurtByMob())) {
                this.alertOther(other, this.mob.getLastHurtByMob());
            }
        }
    }

    @Override
    protected double getFollowDistance() {
        // Scales the parent's range by 1.7, so a base of 16 gives 27.2; both the alert box and the
        // leash check use it.
        return super.getFollowDistance() * 1.7D;
    }

    @Override
    public boolean canUse() {
        return this.prowler.getNightForm() && super.canUse();
    }

    @Override
    public boolean canContinueToUse() {
        // Leaving night form drops the chase at once.
        if (!this.prowler.getNightForm()) return false;

        LivingEntity target = this.mob.getTarget();
        if (target == null) {
            // Falls back to the remembered attacker when the mob's target has been cleared.
            target = this.targetMob;
        }
        if (target == null) {
            return false;
        } else if (!this.mob.canAttack(target)) {
            return false;
        } else {
            PlayerTeam team = this.mob.getTeam();
            PlayerTeam targetTeam = target.getTeam();
            if (team != null && targetTeam == team) {
                return false;
            } else {
                double range = this.getFollowDistance();
                // Compares squared distances, which avoids a square root.
                if (this.mob.distanceToSqr(target) > range * range) {
                    return false;
                } else {
                    if (this.checkSight) {
                        if (this.mob.getSensing().hasLineOfSight(target)) {
                            this.unseenTicks = 0;
                        } else if (++this.unseenTicks > reducedTickDelay(unseenMemoryTicks)) {
                            return false;
                        }
                    }
                    // Reasserts the target each tick, which also restores it when the fallback was
                    // used.
                    this.mob.setTarget(target);
                    return true;
                }
            }
        }
    }

    @Override
    public void start() {
        super.start();
        this.unseenTicks = 0;
        // Retaliating ends any stalking behaviour.
        this.prowler.setStalking(false);
    }
}
