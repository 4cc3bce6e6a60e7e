/*
 * Holds registered listeners and calls each one, in the order added, with the entity and the state
 * it started; BladeActions.updateComboSeq posts right after it stores the new state.
 */
package com.selvitec.blade.combo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

import net.minecraft.world.entity.LivingEntity;

/**
 * Server-side bus posted whenever a living entity starts a combo state.
 */
public final class BladeMotionEvents {
    /**
     * Copy-on-write, so a listener may register during a post, and that post still walks the old
     * list.
     */
    private static final List<BiConsumer<LivingEntity, ComboState>> LISTENERS = new CopyOnWriteArrayList<>();

    private BladeMotionEvents() {}

    public static void register(BiConsumer<LivingEntity, ComboState> listener) {
        LISTENERS.add(listener);
    }

    public static void post(LivingEntity entity, ComboState combo) {
        for (BiConsumer<LivingEntity, ComboState> listener : LISTENERS) {
            listener.accept(entity, combo);
        }
    }
}
