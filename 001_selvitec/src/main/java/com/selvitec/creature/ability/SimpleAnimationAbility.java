package com.selvitec.creature.ability;

import com.geckolib.animation.RawAnimation;
import com.selvitec.creature.GeoSelvitecCreature;

/**
 * A move that is one animation of a set length, during which the creature does nothing else.
 */
public class SimpleAnimationAbility<M extends GeoSelvitecCreature> extends CreatureAbility<M> {
    private final RawAnimation animation;
    private final int duration;
    private final boolean damageInterrupts;

    public SimpleAnimationAbility(AbilityType<M, ?> type, M user, RawAnimation animation, int duration) {
        this(type, user, animation, duration, false);
    }

    /** @param damageInterrupts whether a hit cuts it short */
    public SimpleAnimationAbility(AbilityType<M, ?> type, M user, RawAnimation animation, int duration, boolean damageInterrupts) {
        super(type, user, new AbilitySection[]{new AbilitySection.Duration(AbilitySection.Type.ACTIVE, duration)});
        this.animation = animation;
        this.duration = duration;
        this.damageInterrupts = damageInterrupts;
    }

    @Override
    public void start() {
        super.start();
        playAnimation(animation);
    }

    public int getDuration() {
        return duration;
    }

    @Override
    public boolean damageInterrupts() {
        return damageInterrupts;
    }
}
