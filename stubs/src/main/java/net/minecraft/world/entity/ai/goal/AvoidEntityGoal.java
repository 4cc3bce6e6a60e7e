// Stand-in for Minecraft's AvoidEntityGoal: a mob runs away from the nearest entity of a kind that comes too close.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

public class AvoidEntityGoal<T extends LivingEntity> extends Goal {
    protected final PathfinderMob mob;
    protected final Class<T> avoidClass;
    protected final float maxDist;
    private final double walkSpeedModifier;
    private final double sprintSpeedModifier;
    protected T toAvoid;

    public AvoidEntityGoal(PathfinderMob mob, Class<T> avoidClass, float maxDist, double walkSpeedModifier, double sprintSpeedModifier) {
        this.mob = mob;
        this.avoidClass = avoidClass;
        this.maxDist = maxDist;
        this.walkSpeedModifier = walkSpeedModifier;
        this.sprintSpeedModifier = sprintSpeedModifier;
        setFlags(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        // No escape path is checked here. Minecraft picks a random reachable spot away from the
        // entity and does not start if none is found.
        toAvoid = mob.level().getEntitiesOfClass(avoidClass, mob.getBoundingBox().inflate(maxDist, 3, maxDist), e -> e != mob)
                .stream().min((a, b) -> Double.compare(a.distanceToSqr(mob), b.distanceToSqr(mob))).orElse(null);
        return toAvoid != null;
    }

    @Override
    public boolean canContinueToUse() {
        return !mob.getNavigation().isDone();
    }

    @Override
    public void start() {
        Vec3 away = mob.position().subtract(toAvoid.position());
        if (away.lengthSqr() < 1.0E-6) away = new Vec3(1, 0, 0);
        Vec3 to = mob.position().add(away.normalize().scale(maxDist));
        mob.getNavigation().moveTo(to.x, to.y, to.z, walkSpeedModifier);
    }

    @Override
    public void stop() {
        toAvoid = null;
    }

    @Override
    public void tick() {
        if (toAvoid != null) {
            mob.getNavigation().setSpeedModifier(mob.distanceToSqr(toAvoid) < 49 ? sprintSpeedModifier : walkSpeedModifier);
        }
    }
}
