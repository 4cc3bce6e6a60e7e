package com.selvitec.arcana.platform.registry;

import com.mojang.datafixers.util.Either;

import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;
import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderOwner;
import net.minecraft.core.HolderSet;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;

/**
 * A {@link HolderSet} that resolves its single underlying holder lazily, so it can be created
 * before that holder is registered as long as it is only <em>queried</em> after registration.
 * All query methods delegate to the lazily-built direct set.
 */
final class LazyHolderSet<T> implements HolderSet<T> {

    /**
     * Usually getDelegate(), which throws while the entry is unbound.
     */
    private final Supplier<Holder<T>> holder;
    private HolderSet<T> resolved;

    LazyHolderSet(Supplier<Holder<T>> holder) {
        this.holder = holder;
    }

    /**
     * The first query of any kind, even size() or isBound(), triggers resolution. The result is a
     * direct set of exactly one holder, so size() is 1.
     */
    private HolderSet<T> set() {
        if (resolved == null) {
            // If the supplier throws, resolved stays null and the next query tries again.
            resolved = HolderSet.direct(holder.get());
        }
        return resolved;
    }

    @Override public Stream<Holder<T>> stream() { return set().stream(); }
    @Override public int size() { return set().size(); }
    @Override public boolean isBound() { return set().isBound(); }
    @Override public Either<TagKey<T>, List<Holder<T>>> unwrap() { return set().unwrap(); }
    @Override public Optional<Holder<T>> getRandomElement(RandomSource random) { return set().getRandomElement(random); }
    @Override public Holder<T> get(int index) { return set().get(index); }
    @Override public boolean contains(Holder<T> h) { return set().contains(h); }
    @Override public boolean canSerializeIn(HolderOwner<T> owner) { return set().canSerializeIn(owner); }
    @Override public Optional<TagKey<T>> unwrapKey() { return set().unwrapKey(); }
    @Override public Iterator<Holder<T>> iterator() { return set().iterator(); }
}
