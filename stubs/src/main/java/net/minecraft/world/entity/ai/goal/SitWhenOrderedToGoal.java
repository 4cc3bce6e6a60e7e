// Stand-in for Minecraft's SitWhenOrderedToGoal: a tamed animal sits while its owner says so.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.TamableAnimal;

public class SitWhenOrderedToGoal extends Goal {
    private final TamableAnimal mob;

    public SitWhenOrderedToGoal(TamableAnimal mob) {
        this.mob = mob;
        setFlags(EnumSet.of(Flag.JUMP, Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        // Minecraft also needs the animal on the ground and a nearby owner not under attack.
        return mob.isTame() && mob.isOrderedToSit() && !mob.isInWater();
    }

    @Override
    public boolean canContinueToUse() {
        return mob.isOrderedToSit();
    }

    @Override
    public void start() {
        mob.getNavigation().stop();
        mob.setInSittingPose(true);
    }

    @Override
    public void stop() {
        mob.setInSittingPose(false);
    }
}
