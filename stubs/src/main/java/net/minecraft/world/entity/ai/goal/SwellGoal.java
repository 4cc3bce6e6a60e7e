// Stand-in for Minecraft's SwellGoal: a creeper near its target swells toward exploding.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Creeper;

public class SwellGoal extends Goal {
    private final Creeper creeper;

    public SwellGoal(Creeper creeper) {
        this.creeper = creeper;
        setFlags(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        LivingEntity target = creeper.getTarget();
        return creeper.getSwellDir() > 0 || target != null && creeper.distanceToSqr(target) < 9.0;
    }

    @Override
    public void start() {
        creeper.getNavigation().stop();
    }

    @Override
    public void stop() {
        creeper.setSwellDir(-1);
    }

    @Override
    public void tick() {
        LivingEntity target = creeper.getTarget();
        // No line-of-sight test here; in Minecraft an unseen target also makes the creeper shrink.
        creeper.setSwellDir(target != null && creeper.distanceToSqr(target) <= 49.0 ? 1 : -1);
    }
}
