// Stand-in for Minecraft's WaterAvoidingRandomStrollGoal: a mob wanders now and then to a random spot nearby.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.PathfinderMob;

public class WaterAvoidingRandomStrollGoal extends Goal {
    protected final PathfinderMob mob;
    protected final double speedModifier;
    private double wantedX, wantedY, wantedZ;

    public WaterAvoidingRandomStrollGoal(PathfinderMob mob, double speedModifier) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        setFlags(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        // A 1 in 120 chance per call; Minecraft uses the halved interval, so 1 in 60.
        if (mob.getRandom().nextInt(120) != 0) return false;
        wantedX = mob.getX() + mob.getRandom().nextInt(21) - 10;
        wantedY = mob.getY();
        wantedZ = mob.getZ() + mob.getRandom().nextInt(21) - 10;
        return true;
    }

    @Override
    public boolean canContinueToUse() {
        return !mob.getNavigation().isDone();
    }

    @Override
    public void start() {
        mob.getNavigation().moveTo(wantedX, wantedY, wantedZ, speedModifier);
    }

    @Override
    public void stop() {
        mob.getNavigation().stop();
    }
}
