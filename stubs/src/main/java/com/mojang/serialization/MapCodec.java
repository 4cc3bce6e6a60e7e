// Stand-in for DataFixerUpper's MapCodec: encodes a value as some fields of a map, and decodes it back.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

public abstract class MapCodec<A> {
    /** Reads this value from the fields of a map. */
    public abstract <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input);

    /** Writes this value's fields into out. */
    public abstract <T> DataResult<Map<String, T>> encode(A input, DynamicOps<T> ops, Map<String, T> out);

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return RecordCodecBuilder.of(getter, this);
    }

    /** This map codec as a codec of a whole map. */
    public Codec<A> codec() {
        MapCodec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                // The prefix is ignored and a fresh map is built, where DataFixerUpper's map codec
                // merges the fields into the prefix.
                return self.encode(input, ops, new LinkedHashMap<>()).map(fields -> {
                    Map<T, T> map = new LinkedHashMap<>();
                    fields.forEach((k, v) -> map.put(ops.createString(k), v));
                    return ops.createMap(map);
                });
            }

            @Override
            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getMap(input).flatMap(map -> self.decode(ops, map)).map(a -> Pair.of(a, input));
            }

            @Override
            public String toString() {
                return "MapCodec[" + self + "]";
            }
        };
    }

    public <S> MapCodec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        MapCodec<A> self = this;
        return new MapCodec<>() {
            @Override
            public <T> DataResult<S> decode(DynamicOps<T> ops, Map<String, T> input) {
                return self.decode(ops, input).map(to);
            }

            @Override
            public <T> DataResult<Map<String, T>> encode(S input, DynamicOps<T> ops, Map<String, T> out) {
                return self.encode(from.apply(input), ops, out);
            }
        };
    }

    @SuppressWarnings("unchecked")
    public <S> MapCodec<S> flatXmap(Function<? super A, ? extends DataResult<? extends S>> to,
                                    Function<? super S, ? extends DataResult<? extends A>> from) {
        MapCodec<A> self = this;
        return new MapCodec<>() {
            @Override
            public <T> DataResult<S> decode(DynamicOps<T> ops, Map<String, T> input) {
                return self.decode(ops, input).flatMap(a -> (DataResult<S>) to.apply(a));
            }

            @Override
            public <T> DataResult<Map<String, T>> encode(S input, DynamicOps<T> ops, Map<String, T> out) {
                return ((DataResult<A>) from.apply(input)).flatMap(a -> self.encode(a, ops, out));
            }
        };
    }

    public MapCodec<A> validate(Function<A, DataResult<A>> check) {
        return flatXmap(check, check);
    }

    /** A map codec with no fields that always gives value. */
    public static <A> MapCodec<A> unit(A value) {
        return unit(() -> value);
    }

    public static <A> MapCodec<A> unit(Supplier<A> value) {
        return new MapCodec<>() {
            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) {
                return DataResult.success(value.get());
            }

            @Override
            public <T> DataResult<Map<String, T>> encode(A input, DynamicOps<T> ops, Map<String, T> out) {
                return DataResult.success(out);
            }
        };
    }

    /** One required field. */
    public static <A> MapCodec<A> field(String name, Codec<A> codec) {
        return new MapCodec<>() {
            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) {
                T value = input.get(name);
                if (value == null) {
                    return DataResult.error(() -> "No key " + name + " in " + input.keySet());
                }
                return codec.parse(ops, value).mapError(e -> name + ": " + e);
            }

            @Override
            public <T> DataResult<Map<String, T>> encode(A input, DynamicOps<T> ops, Map<String, T> out) {
                return codec.encodeStart(ops, input).map(v -> {
                    out.put(name, v);
                    return out;
                });
            }

            @Override
            public String toString() {
                return name + ": " + codec;
            }
        };
    }

    /** One field that may be absent; a present field that fails to decode is an error. */
    public static <A> MapCodec<Optional<A>> optionalField(String name, Codec<A> codec) {
        return new MapCodec<>() {
            @Override
            public <T> DataResult<Optional<A>> decode(DynamicOps<T> ops, Map<String, T> input) {
                T value = input.get(name);
                // Only a missing key counts as absent: a JSON null value is handed to the codec,
                // and the number, string, list and map codecs here reject it, whereas
                // DataFixerUpper's JsonOps reports such a field as missing.
                if (value == null) {
                    return DataResult.success(Optional.empty());
                }
                return codec.parse(ops, value).mapError(e -> name + ": " + e).map(Optional::of);
            }

            @Override
            public <T> DataResult<Map<String, T>> encode(Optional<A> input, DynamicOps<T> ops, Map<String, T> out) {
                if (input.isEmpty()) {
                    return DataResult.success(out);
                }
                return codec.encodeStart(ops, input.get()).map(v -> {
                    out.put(name, v);
                    return out;
                });
            }
        };
    }

    /** Both codecs read and write the same map. */
    public static <F, S> MapCodec<Pair<F, S>> pair(MapCodec<F> first, MapCodec<S> second) {
        return new MapCodec<>() {
            @Override
            public <T> DataResult<Pair<F, S>> decode(DynamicOps<T> ops, Map<String, T> input) {
                return first.decode(ops, input).flatMap(f -> second.decode(ops, input).map(s -> Pair.of(f, s)));
            }

            @Override
            public <T> DataResult<Map<String, T>> encode(Pair<F, S> input, DynamicOps<T> ops, Map<String, T> out) {
                return first.encode(input.getFirst(), ops, out).flatMap(m -> second.encode(input.getSecond(), ops, m));
            }
        };
    }

    /** A type key, read with keyCodec, picks the map codec for the rest of the fields. */
    @SuppressWarnings("unchecked")
    public static <K, E> MapCodec<E> dispatch(String typeKey, Codec<K> keyCodec, Function<? super E, ? extends K> type,
                                              Function<? super K, ? extends MapCodec<? extends E>> codec) {
        return new MapCodec<>() {
            @Override
            public <T> DataResult<E> decode(DynamicOps<T> ops, Map<String, T> input) {
                T key = input.get(typeKey);
                if (key == null) {
                    return DataResult.error(() -> "No key " + typeKey + " in " + input.keySet());
                }
                return keyCodec.parse(ops, key).flatMap(k -> {
                    MapCodec<? extends E> inner = codec.apply(k);
                    if (inner == null) {
                        return DataResult.error(() -> "No codec for type " + k);
                    }
                    return ((MapCodec<E>) inner).decode(ops, input);
                });
            }

            @Override
            public <T> DataResult<Map<String, T>> encode(E input, DynamicOps<T> ops, Map<String, T> out) {
                K k = type.apply(input);
                return keyCodec.encodeStart(ops, k).flatMap(key -> {
                    out.put(typeKey, key);
                    return ((MapCodec<E>) codec.apply(k)).encode(input, ops, out);
                });
            }
        };
    }
}
