// Stand-in for Minecraft's HolderSet: a list of holders, given directly or as a tag.
package net.minecraft.core;

import com.mojang.datafixers.util.Either;

import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;

/**
 * Only the direct kind of set is defined here; Minecraft also has a named set backed by a tag,
 * whose unwrap gives the tag key.
 */
public interface HolderSet<T> extends Iterable<Holder<T>> {
    Stream<Holder<T>> stream();

    int size();

    boolean isBound();

    Either<TagKey<T>, List<Holder<T>>> unwrap();

    Optional<Holder<T>> getRandomElement(RandomSource random);

    Holder<T> get(int index);

    boolean contains(Holder<T> holder);

    boolean canSerializeIn(HolderOwner<T> owner);

    Optional<TagKey<T>> unwrapKey();

    @SafeVarargs
    static <T> Direct<T> direct(Holder<T>... holders) {
        return new Direct<>(List.of(holders));
    }

    static <T> Direct<T> direct(List<? extends Holder<T>> holders) {
        return new Direct<>(List.copyOf(holders));
    }

    /** A fixed list of holders. */
    final class Direct<T> implements HolderSet<T> {
        private final List<Holder<T>> contents;

        Direct(List<Holder<T>> contents) {
            this.contents = contents;
        }

        @Override
        public Stream<Holder<T>> stream() {
            return contents.stream();
        }

        @Override
        public int size() {
            return contents.size();
        }

        @Override
        public boolean isBound() {
            return true;
        }

        @Override
        public Either<TagKey<T>, List<Holder<T>>> unwrap() {
            return Either.right(contents);
        }

        @Override
        public Optional<Holder<T>> getRandomElement(RandomSource random) {
            return contents.isEmpty() ? Optional.empty() : Optional.of(contents.get(random.nextInt(contents.size())));
        }

        @Override
        public Holder<T> get(int index) {
            return contents.get(index);
        }

        @Override
        public boolean contains(Holder<T> holder) {
            for (Holder<T> h : contents) {
                // A holder matches on holder equality, and also when it wraps the very same value,
                // so a direct holder finds the registered reference of that value; Minecraft's
                // direct set tests only the holders themselves.
                if (h == holder || h.value() == holder.value()) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean canSerializeIn(HolderOwner<T> owner) {
            return true;
        }

        @Override
        public Optional<TagKey<T>> unwrapKey() {
            return Optional.empty();
        }

        @Override
        public Iterator<Holder<T>> iterator() {
            return contents.iterator();
        }
    }
}
