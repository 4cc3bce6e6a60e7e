package com.selvitec.creature.ability;

import com.geckolib.animation.RawAnimation;
import com.selvitec.creature.GeoSelvitecCreature;

/**
 * The flinch a creature plays when hit. After one it cannot flinch again for a rest period, so
 * a flurry of hits does not lock it in place.
 */
public class HurtAbility<M extends GeoSelvitecCreature> extends SimpleAnimationAbility<M> {
    private final int rest;
    private int lastEnd = Integer.MIN_VALUE / 2;

    /** @param rest ticks after a flinch during which the next one is skipped */
    public HurtAbility(AbilityType<M, ?> type, M user, RawAnimation animation, int duration, int rest) {
        super(type, user, animation, duration, true);
        this.rest = rest;
    }

    @Override
    public boolean canUse() {
        return getUser().tickCount - lastEnd >= rest;
    }

    @Override
    protected void complete() {
        lastEnd = getUser().tickCount;
        super.complete();
    }
}
