package com.selvitec.client.fx;

import com.selvitec.network.SpellFxPayload;

/**
 * Base of spell effects that live outside this package: opens the package-private caster-pose hook to them as
 * {@link #armPose(float)}.
 */
public abstract class OutsideSpellFx extends SpellFx {
    protected OutsideSpellFx(SpellFxPayload payload) {
        super(payload);
    }

    @Override
    final CasterPose casterPose(float partial) {
        return this.armPose(partial);
    }

    /** The caster's raised arms for this frame, or null to leave them alone. */
    protected CasterPose armPose(float partial) {
        return null;
    }
}
