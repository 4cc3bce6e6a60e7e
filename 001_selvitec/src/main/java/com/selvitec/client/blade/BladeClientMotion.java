package com.selvitec.client.blade;

import com.selvitec.blade.combo.ComboState;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

import net.minecraft.world.entity.LivingEntity;

/**
 * Client-side bus for decoded motion broadcasts: every registered listener receives the entity
 * and the combo it performs.
 */
public final class BladeClientMotion {
    /**
     * The copy-on-write list lets listeners register during post. A listener added mid-post is
     * first called on the next post.
     */
    private static final List<BiConsumer<LivingEntity, ComboState>> LISTENERS = new CopyOnWriteArrayList<>();

    private BladeClientMotion() {}

    public static void register(BiConsumer<LivingEntity, ComboState> listener) {
        LISTENERS.add(listener);
    }

    public static void post(LivingEntity entity, ComboState combo) {
        for (BiConsumer<LivingEntity, ComboState> listener : LISTENERS) {
            listener.accept(entity, combo);
        }
    }
}
