package com.selvitec.arcana.platform.registry;

import com.selvitec.arcana.platform.event.IEventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/**
 * Collects the entries of one registry under one namespace and hands back a
 * {@link DeferredHolder} for each. Nothing is built until the mod bus posts {@link RegisterEvent}:
 * then each entry is built in the order it was added, committed to its registry and bound to its
 * holder.
 */
public class DeferredRegister<T> {
    /** An entry waiting for the RegisterEvent: its holder and the factory that builds it. */
    private record Entry<T, I extends T>(DeferredHolder<T, I> holder, Function<Identifier, ? extends I> factory) {
        void commit(ResourceKey<? extends Registry<T>> registryKey) {
            Identifier id = holder.getId();
            holder.bind(RegistrySink.commit(registryKey, id, factory.apply(id)));
        }
    }

    private final ResourceKey<? extends Registry<T>> registryKey;
    private final String namespace;
    /** Kept in the order of the register calls, which is the order the entries are built in. */
    private final List<Entry<T, ?>> entries = new ArrayList<>();

    protected DeferredRegister(ResourceKey<? extends Registry<T>> registryKey, String namespace) {
        this.registryKey = registryKey;
        this.namespace = namespace;
    }

    public static <T> DeferredRegister<T> create(ResourceKey<? extends Registry<T>> registryKey, String namespace) {
        return new DeferredRegister<>(registryKey, namespace);
    }

    public static <T> DeferredRegister<T> create(Registry<T> registry, String namespace) {
        return new DeferredRegister<>(registry.key(), namespace);
    }

    public static DeferredRegister<Block> createBlocks(String namespace) {
        return create(Registries.BLOCK, namespace);
    }

    public static DeferredRegister<Item> createItems(String namespace) {
        return create(Registries.ITEM, namespace);
    }

    /** Adds an entry built by {@code supplier}; the holder resolves once the RegisterEvent ran. */
    public <I extends T> DeferredHolder<T, I> register(String name, Supplier<? extends I> supplier) {
        return register(name, id -> supplier.get());
    }

    /** Adds an entry built from its own id, for objects that need their id while constructed. */
    public <I extends T> DeferredHolder<T, I> register(String name, Function<Identifier, ? extends I> factory) {
        DeferredHolder<T, I> holder = new DeferredHolder<>(
                ResourceKey.create(registryKey, Identifier.fromNamespaceAndPath(namespace, name)));
        entries.add(new Entry<>(holder, factory));
        return holder;
    }

    /**
     * Listens for the RegisterEvent on {@code bus}. The listener is NORMAL priority and the bus
     * keeps registration order within a priority, so registers attached before a mod's own
     * RegisterEvent listener are filled before it runs.
     */
    public void register(IEventBus bus) {
        bus.addListener(RegisterEvent.class, event -> {
            for (Entry<T, ?> entry : entries) {
                entry.commit(registryKey);
            }
        });
    }
}
