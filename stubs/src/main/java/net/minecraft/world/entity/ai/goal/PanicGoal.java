// Stand-in for Minecraft's PanicGoal: a hurt mob runs off in a random direction.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.PathfinderMob;

public class PanicGoal extends Goal {
    protected final PathfinderMob mob;
    protected final double speedModifier;

    public PanicGoal(PathfinderMob mob, double speedModifier) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        setFlags(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        return mob.getLastHurtByMob() != null && mob.hurtTime > 0;
    }

    @Override
    public boolean canContinueToUse() {
        return !mob.getNavigation().isDone();
    }

    @Override
    public void start() {
        double angle = Math.PI * 2 * mob.getRandom().nextDouble();
        // Always 8 blocks away; Minecraft picks a random reachable spot within 5 across and 4
        // vertically.
        mob.getNavigation().moveTo(mob.getX() + Math.cos(angle) * 8, mob.getY(), mob.getZ() + Math.sin(angle) * 8, speedModifier);
    }
}
