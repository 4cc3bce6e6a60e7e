package com.selvitec.creature.ability;

import com.selvitec.creature.GeoSelvitecCreature;

import java.util.EnumSet;

import net.minecraft.world.entity.ai.goal.Goal;

/**
 * Holds the creature's controls for as long as one of its abilities runs, so its other goals do
 * not move it about in the middle of the move.
 */
public class UseAbilityGoal<M extends GeoSelvitecCreature> extends Goal {
    private final M creature;
    private final AbilityType<?, ?> type;

    public UseAbilityGoal(M creature, AbilityType<?, ?> type) {
        this(creature, type, true);
    }

    /** @param holdsStill whether the creature stops moving and looking during the ability */
    public UseAbilityGoal(M creature, AbilityType<?, ?> type, boolean holdsStill) {
        this.creature = creature;
        this.type = type;
        setFlags(holdsStill ? EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.JUMP) : EnumSet.noneOf(Flag.class));
    }

    @Override
    public boolean canUse() {
        return creature.getActiveAbilityType() == type;
    }

    @Override
    public boolean canContinueToUse() {
        return canUse();
    }

    @Override
    public void start() {
        if (getFlags().contains(Flag.MOVE)) creature.getNavigation().stop();
    }
}
