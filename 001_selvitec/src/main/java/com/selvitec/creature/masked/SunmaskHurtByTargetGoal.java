package com.selvitec.creature.masked;

import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;

/**
 * Strikes back at whoever hurt a masked person, never at another masked person, and can call
 * the masked around it to join.
 */
public class SunmaskHurtByTargetGoal extends HurtByTargetGoal {

    public SunmaskHurtByTargetGoal(MaskedPersonEntity person, boolean alertOthers) {
        super(person, MaskedPersonEntity.class);
        if (alertOthers) setAlertOthers(MaskedPersonEntity.class);
    }
}
