// Stand-in for Minecraft's LookAtPlayerGoal: a mob looks at the nearest entity of a kind within range for a while.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public class LookAtPlayerGoal extends Goal {
    protected final Mob mob;
    protected final Class<? extends LivingEntity> lookAtType;
    protected final float lookDistance;
    protected LivingEntity lookAt;
    private int lookTime;

    public LookAtPlayerGoal(Mob mob, Class<? extends LivingEntity> lookAtType, float lookDistance) {
        this.mob = mob;
        this.lookAtType = lookAtType;
        this.lookDistance = lookDistance;
        setFlags(EnumSet.of(Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        if (mob.getRandom().nextFloat() >= 0.02F) return false;
        // Ignores the mob's current target, while Minecraft looks at the target when there is one.
        lookAt = mob.level().getEntitiesOfClass(lookAtType, mob.getBoundingBox().inflate(lookDistance), e -> e != mob)
                .stream().min((a, b) -> Double.compare(a.distanceToSqr(mob), b.distanceToSqr(mob))).orElse(null);
        return lookAt != null;
    }

    @Override
    public boolean canContinueToUse() {
        return lookAt != null && lookAt.isAlive() && mob.distanceToSqr(lookAt) <= lookDistance * lookDistance && lookTime > 0;
    }

    @Override
    public void start() {
        // Not passed through adjustedTickDelay, unlike Minecraft's.
        lookTime = 40 + mob.getRandom().nextInt(40);
    }

    @Override
    public void stop() {
        lookAt = null;
    }

    @Override
    public void tick() {
        if (lookAt != null) mob.getLookControl().setLookAt(lookAt.getX(), lookAt.getEyeY(), lookAt.getZ(), 10F, 40F);
        lookTime--;
    }
}
