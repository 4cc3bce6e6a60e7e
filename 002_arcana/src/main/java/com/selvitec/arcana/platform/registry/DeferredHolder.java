package com.selvitec.arcana.platform.registry;

import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/**
 * A handle onto a value registered later. {@link #get()}/{@link #value()} return the object
 * once it has been bound and throw before that; {@link #getDelegate()} looks up the vanilla
 * registry holder for the key on first use.
 *
 * <p>Generic over the registry type {@code R} so a holder can be registered in any
 * vanilla registry — {@link DeferredItem}/{@link DeferredBlock} are the item/block
 * specializations.
 */
public class DeferredHolder<R, T extends R> implements Supplier<T> {

    private final ResourceKey<R> key;

    private T value;
    private Holder<T> delegate;

    /**
     * Value and delegate both start null. Only bind() and getDelegate() fill them.
     */
    protected DeferredHolder(ResourceKey<R> key) {
        this.key = key;
    }

    public ResourceKey<R> getKey() {
        return key;
    }

    public Identifier getId() {
        return key.identifier();
    }

    @Override
    public T get() {
        // A null value means "not yet bound". This is why bind() cannot tell a null value from an
        // unbound one.
        if (value == null) {
            throw new IllegalStateException("Registry object " + key.identifier() + " is read before it is registered");
        }
        return value;
    }

    public T value() {
        return get();
    }

    public Holder<R> getDelegate() {
        // A successful lookup is cached. If lookup throws, nothing is cached and the next call
        // retries.
        if (delegate == null) {
            delegate = lookup();
        }
        // Unchecked cast; T extends R, so the holder's value is also an R.
        return (Holder<R>) delegate;
    }

    /**
     * A lazily-resolving {@link HolderSet} for this entry. The holder resolves only when the
     * set is queried, so constructing one before this holder is registered is safe.
     */
    public HolderSet<R> lazyHolderSet() {
        return new LazyHolderSet<>(this::getDelegate);
    }

    /** Binds the registered value; a second bind throws. */
    void bind(T value) {
        // Only code in this package can bind, and a holder can be bound once.
        if (this.value != null) {
            throw new IllegalStateException("Registry object " + key.identifier() + " is registered twice");
        }
        this.value = value;
    }

    /**
     * get() runs first, so an unbound holder fails with the "read before registered" error, not a
     * registry miss.
     */
    private Holder<T> lookup() {
        get();
        Registry<T> registry = (Registry<T>) BuiltInRegistries.REGISTRY.getValue(key.registry());
        if (registry == null) {
            throw new IllegalStateException("No vanilla registry for " + key.registry());
        }
        return registry.get(key.identifier())
                .orElseThrow(() -> new IllegalStateException("Registry object " + key.identifier() + " is not in its vanilla registry"));
    }
}
