package com.selvitec.arcana.platform.registry;

import com.selvitec.arcana.platform.event.Event;

import java.util.function.Consumer;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/**
 * Registration event: one callback per registry key, whose helper commits each
 * {@code (id, value)} pair to that registry right away.
 */
public class RegisterEvent extends Event {

    /**
     * The consumer runs immediately, so registrations happen during this call, not later.
     */
    public <T> void register(ResourceKey<? extends Registry<T>> registry, Consumer<RegisterHelper<T>> consumer) {
        consumer.accept(new RegisterHelper<>(registry));
    }

    public static class RegisterHelper<T> {

        private final ResourceKey<? extends Registry<T>> registry;

        RegisterHelper(ResourceKey<? extends Registry<T>> registry) {
            this.registry = registry;
        }

        /**
         * Commits right away. The returned value is dropped here.
         */
        public void register(Identifier name, T value) {
            RegistrySink.commit(registry, name, value);
        }
    }
}
