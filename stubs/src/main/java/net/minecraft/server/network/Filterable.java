// Stand-in for Minecraft's Filterable: a text as written, with the chat-filtered version if there is one.
package net.minecraft.server.network;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;
import java.util.function.Function;

/**
 * Read by the codec below only as an object with raw and an optional filtered field; the game's
 * codec also accepts a bare value, read as a pass-through.
 */
public record Filterable<T>(T raw, Optional<T> filtered) {
    public static <T> Filterable<T> passThrough(T value) {
        return new Filterable<>(value, Optional.empty());
    }

    public T get(boolean filteredWanted) {
        return filteredWanted ? filtered.orElse(raw) : raw;
    }

    public <U> Filterable<U> map(Function<T, U> f) {
        return new Filterable<>(f.apply(raw), filtered.map(f));
    }

    public static <T> Codec<Filterable<T>> codec(Codec<T> codec) {
        return RecordCodecBuilder.create(i -> i.group(
                codec.fieldOf("raw").forGetter(Filterable::raw),
                codec.optionalFieldOf("filtered").forGetter(Filterable::filtered))
                .apply(i, Filterable::new));
    }
}
