/*
 * Gives the seer a movement goal that runs only while its active ability is HEAL. canUse looks for
 * any projectile within 5 blocks of the seer's bounding box and stores it in the threat field for
 * start to read. start orders a single navigation move away from that projectile, and the goal
 * ends right after.
 */
package com.selvitec.creature.masked;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.Vec3;

/**
 * Seer-only dodge state: while healing, step away from a nearby projectile.
 */
public final class SeerAvoidProjectilesGoal extends Goal {
    static final double RANGE = 5.0;
    private final MaskedPersonEntity seer;
    private Projectile threat;

    public SeerAvoidProjectilesGoal(MaskedPersonEntity seer) {
        this.seer = seer;
        setFlags(EnumSet.of(Goal.Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        if (seer.getActiveAbilityType() != MaskedAbilities.HEAL) return false;
        List<Projectile> near = seer.level().getEntitiesOfClass(Projectile.class,
                seer.getBoundingBox().inflate(RANGE));
        if (near.isEmpty()) return false;
        // Takes the first projectile the query returns, with no sorting by distance.
        threat = near.get(0);
        return true;
    }

    @Override
    public void start() {
        Vec3 away = seer.position().subtract(threat.position());
        // A projectile at the seer's exact position gives a zero vector that can't be normalized,
        // so no move is ordered.
        if (away.lengthSqr() < 1.0E-6) return;
        Vec3 dir = away.normalize();
        // Only the horizontal direction is used, and the target Y stays at the seer's height.
        // Example: a seer at (0,64,0) and a projectile at (3,64,4) give dir (-0.6,0,-0.8) and a
        // target of (-3,64,-4).
        seer.getNavigation().moveTo(seer.getX() + dir.x * 5, seer.getY(), seer.getZ() + dir.z * 5, 0.8);
    }

    @Override
    public boolean canContinueToUse() {
        // A single move order per trigger.
        return false;
    }
}
