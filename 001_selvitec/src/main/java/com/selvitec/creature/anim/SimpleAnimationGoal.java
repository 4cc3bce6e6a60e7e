package com.selvitec.creature.anim;

import com.selvitec.creature.AnimatedSelvitecCreature;

import java.util.EnumSet;

import net.minecraft.world.entity.ai.goal.Goal;

/**
 * Holds a box-model creature's controls while one of its animations plays. The goal runs
 * exactly as long as the creature plays that animation.
 */
public class SimpleAnimationGoal<T extends AnimatedSelvitecCreature> extends Goal {
    protected final T creature;
    private final CreatureAnimation animation;

    /**
     * @param stopsMovement whether the creature stands still while it plays
     * @param stopsLooking  whether it keeps its gaze while it plays
     */
    public SimpleAnimationGoal(T creature, CreatureAnimation animation, boolean stopsMovement, boolean stopsLooking) {
        this.creature = creature;
        this.animation = animation;
        EnumSet<Flag> flags = EnumSet.noneOf(Flag.class);
        if (stopsMovement) flags.add(Flag.MOVE);
        if (stopsLooking) flags.add(Flag.LOOK);
        setFlags(flags);
    }

    @Override
    public boolean canUse() {
        return creature.animation() == animation;
    }

    @Override
    public boolean canContinueToUse() {
        return creature.animation() == animation && creature.animationTick() < animation.getDuration();
    }

    @Override
    public void start() {
        if (getFlags().contains(Flag.MOVE)) creature.getNavigation().stop();
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }
}
