package com.selvitec.blade.combo;

import com.selvitec.blade.state.BladeState;

import net.minecraft.world.entity.LivingEntity;

/**
 * Reads and advances a blade's combo sequence, stored by name in its activity.
 */
public final class BladeActions {
    private BladeActions() {}

    /** The stored combo state; an unknown name reads as NONE. */
    public static ComboState getComboSeq(BladeState state) {
        ComboState combo = ComboState.NONE.valueOf(state.getComboSeqName());
        return combo != null ? combo : ComboState.NONE;
    }

    /** The profile's ground root, or STANDBY when it names none. */
    public static ComboState getComboRoot(BladeState state) {
        ComboState combo = ComboState.NONE.valueOf(state.getComboRootName());
        return combo != null ? combo : ComboState.STANDBY;
    }

    /** The profile's air root, or the first aerial attack when it names none. */
    public static ComboState getComboRootAir(BladeState state) {
        ComboState combo = ComboState.NONE.valueOf(state.getComboRootAirName());
        return combo != null ? combo : ComboState.AERIAL_A1;
    }

    /**
     * The state playing now: the stored one, followed along its timeouts by the time elapsed
     * since the last action; the root for the user's footing once the chain runs out.
     */
    public static ComboState resolvCurrentComboState(BladeState state, LivingEntity user) {
        double time = state.getElapsedTime(user) * 50.0;
        ComboState combo = getComboSeq(state);
        while (combo != ComboState.NONE && combo.getTimeoutMS() < time) {
            time -= combo.getTimeoutMS();
            combo = combo.getNextOfTimeout();
        }
        if (combo == ComboState.NONE) {
            combo = user.onGround() ? getComboRoot(state) : getComboRootAir(state);
        }
        return combo;
    }

    /** Starts {@code combo} now and tells the listeners. */
    public static void updateComboSeq(BladeState state, LivingEntity user, ComboState combo) {
        state.setComboSeqName(combo.getPath());
        state.setLastActionTime(user.level().getGameTime());
        BladeMotionEvents.post(user, combo);
    }
}
