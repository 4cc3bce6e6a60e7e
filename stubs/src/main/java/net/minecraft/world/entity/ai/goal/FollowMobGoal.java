// Stand-in for Minecraft's FollowMobGoal: a mob keeps near other mobs of a different kind.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.world.entity.Mob;

public class FollowMobGoal extends Goal {
    private final Mob mob;
    private final double speedModifier;
    private final float stopDistance;
    private final float areaSize;
    private Mob followingMob;

    public FollowMobGoal(Mob mob, double speedModifier, float stopDistance, float areaSize) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        this.stopDistance = stopDistance;
        this.areaSize = areaSize;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        List<Mob> near = mob.level().getEntitiesOfClass(Mob.class, mob.getBoundingBox().inflate(areaSize),
                m -> m != mob && m.getClass() != mob.getClass() && !m.isInvisible());
        if (near.isEmpty()) {
            return false;
        }
        followingMob = near.get(0);
        return true;
    }

    @Override
    public boolean canContinueToUse() {
        return followingMob != null && followingMob.isAlive() && mob.distanceToSqr(followingMob) > stopDistance * stopDistance;
    }

    @Override
    public void start() {
        mob.getNavigation().moveTo(followingMob, speedModifier);
    }

    @Override
    public void stop() {
        followingMob = null;
        mob.getNavigation().stop();
    }

    @Override
    public void tick() {
        if (followingMob != null) {
            mob.getLookControl().setLookAt(followingMob, 10.0F, 40.0F);
            if (mob.distanceToSqr(followingMob) > stopDistance * stopDistance) {
                // Paths again every tick here; Minecraft recalculates only every 10 ticks.
                mob.getNavigation().moveTo(followingMob, speedModifier);
            } else {
                mob.getNavigation().stop();
            }
        }
    }
}
