// Stand-in for DataFixerUpper's Codec: encodes a value into a DynamicOps tree and decodes it back.
package com.mojang.serialization;

import com.mojang.datafixers.util.Either;
import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

public interface Codec<A> {
    <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix);

    <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input);

    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
        return encode(input, ops, ops.empty());
    }

    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        return decode(ops, input).map(Pair::getFirst);
    }

    /** Builds a codec from an encode and a decode function. */
    static <A> Codec<A> of(Encode<A> encoder, Decode<A> decoder) {
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                // The prefix is ignored and the value is built on its own, while DataFixerUpper's
                // primitive and list codecs merge what they write into the prefix they are given.
                return encoder.encode(input, ops);
            }

            @Override
            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                return decoder.decode(ops, input).map(a -> Pair.of(a, ops.empty()));
            }
        };
    }

    /** The encode half of {@link #of}. */
    interface Encode<A> {
        <T> DataResult<T> encode(A input, DynamicOps<T> ops);
    }

    /** The decode half of {@link #of}. */
    interface Decode<A> {
        <T> DataResult<A> decode(DynamicOps<T> ops, T input);
    }

    private static <N extends Number> Codec<N> number(Function<Number, N> cast) {
        return of(new Encode<>() {
            @Override
            public <T> DataResult<T> encode(N input, DynamicOps<T> ops) {
                return DataResult.success(ops.createNumeric(input));
            }
        }, new Decode<>() {
            @Override
            public <T> DataResult<N> decode(DynamicOps<T> ops, T input) {
                return ops.getNumberValue(input).map(cast);
            }
        });
    }

    Codec<Integer> INT = number(Number::intValue);
    Codec<Long> LONG = number(Number::longValue);
    Codec<Float> FLOAT = number(Number::floatValue);
    Codec<Double> DOUBLE = number(Number::doubleValue);
    Codec<Byte> BYTE = number(Number::byteValue);
    Codec<Short> SHORT = number(Number::shortValue);

    Codec<Boolean> BOOL = of(new Encode<>() {
        @Override
        public <T> DataResult<T> encode(Boolean input, DynamicOps<T> ops) {
            return DataResult.success(ops.createBoolean(input));
        }
    }, new Decode<>() {
        @Override
        public <T> DataResult<Boolean> decode(DynamicOps<T> ops, T input) {
            return ops.getBooleanValue(input);
        }
    });

    Codec<String> STRING = of(new Encode<>() {
        @Override
        public <T> DataResult<T> encode(String input, DynamicOps<T> ops) {
            return DataResult.success(ops.createString(input));
        }
    }, new Decode<>() {
        @Override
        public <T> DataResult<String> decode(DynamicOps<T> ops, T input) {
            return ops.getStringValue(input);
        }
    });

    static Codec<Integer> intRange(int min, int max) {
        return INT.validate(v -> v >= min && v <= max ? DataResult.success(v)
                : DataResult.error(() -> "Value " + v + " outside of range [" + min + ":" + max + "]"));
    }

    static Codec<Float> floatRange(float min, float max) {
        return FLOAT.validate(v -> v >= min && v <= max ? DataResult.success(v)
                : DataResult.error(() -> "Value " + v + " outside of range [" + min + ":" + max + "]"));
    }

    static Codec<Double> doubleRange(double min, double max) {
        return DOUBLE.validate(v -> v >= min && v <= max ? DataResult.success(v)
                : DataResult.error(() -> "Value " + v + " outside of range [" + min + ":" + max + "]"));
    }

    static <E> Codec<List<E>> list(Codec<E> element) {
        return of(new Encode<>() {
            @Override
            public <T> DataResult<T> encode(List<E> input, DynamicOps<T> ops) {
                List<T> out = new ArrayList<>();
                for (E e : input) {
                    DataResult<T> r = element.encodeStart(ops, e);
                    if (r.isError()) return r;
                    out.add(r.getOrThrow());
                }
                return DataResult.success(ops.createList(out.stream()));
            }
        }, new Decode<>() {
            @Override
            public <T> DataResult<List<E>> decode(DynamicOps<T> ops, T input) {
                return ops.getStream(input).flatMap(stream -> {
                    List<E> out = new ArrayList<>();
                    for (T t : stream.toList()) {
                        DataResult<E> r = element.parse(ops, t);
                        // The first element that fails ends the decode with only that element's
                        // error and no list, where DataFixerUpper's list codec goes on through the
                        // other elements, joins their errors and can still give a partial list.
                        if (r.isError()) return DataResult.error(r.error().get().messageSupplier());
                        out.add(r.getOrThrow());
                    }
                    return DataResult.success(List.copyOf(out));
                });
            }
        });
    }

    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> valueCodec) {
        return of(new Encode<>() {
            @Override
            public <T> DataResult<T> encode(Map<K, V> input, DynamicOps<T> ops) {
                Map<T, T> out = new LinkedHashMap<>();
                for (Map.Entry<K, V> e : input.entrySet()) {
                    DataResult<T> k = keyCodec.encodeStart(ops, e.getKey());
                    DataResult<T> v = valueCodec.encodeStart(ops, e.getValue());
                    if (k.isError()) return k;
                    if (v.isError()) return v;
                    out.put(k.getOrThrow(), v.getOrThrow());
                }
                return DataResult.success(ops.createMap(out));
            }
        }, new Decode<>() {
            @Override
            public <T> DataResult<Map<K, V>> decode(DynamicOps<T> ops, T input) {
                return ops.getMapValues(input).flatMap(stream -> {
                    Map<K, V> out = new LinkedHashMap<>();
                    for (Pair<T, T> p : stream.toList()) {
                        DataResult<K> k = keyCodec.parse(ops, p.getFirst());
                        DataResult<V> v = valueCodec.parse(ops, p.getSecond());
                        // A failing entry likewise ends the decode with no partial map, and a
                        // success gives a mutable LinkedHashMap, where DataFixerUpper's map codecs
                        // build an immutable map.
                        if (k.isError()) return DataResult.error(k.error().get().messageSupplier());
                        if (v.isError()) return DataResult.error(v.error().get().messageSupplier());
                        out.put(k.getOrThrow(), v.getOrThrow());
                    }
                    return DataResult.success(out);
                });
            }
        });
    }

    /**
     * Bridge: in DataFixerUpper mapPair gives a MapCodec, whose codec() callers then take; the
     * stand-in's mapPair is already a Codec, so codec() is the codec itself.
     */
    default Codec<A> codec() {
        return this;
    }

    /** Reads both halves from the same map. */
    static <F, S> Codec<Pair<F, S>> mapPair(MapCodec<F> first, MapCodec<S> second) {
        return MapCodec.pair(first, second).codec();
    }

    /** Tries the first codec, then the second. */
    static <F, S> Codec<Either<F, S>> either(Codec<F> first, Codec<S> second) {
        return of(new Encode<>() {
            @Override
            public <T> DataResult<T> encode(Either<F, S> input, DynamicOps<T> ops) {
                return input.map(f -> first.encodeStart(ops, f), s -> second.encodeStart(ops, s));
            }
        }, new Decode<>() {
            @Override
            public <T> DataResult<Either<F, S>> decode(DynamicOps<T> ops, T input) {
                DataResult<F> f = first.parse(ops, input);
                if (f.isSuccess()) return f.map(Either::left);
                return second.parse(ops, input).map(Either::right);
            }
        });
    }

    default Codec<List<A>> listOf() {
        return list(this);
    }

    default MapCodec<A> fieldOf(String name) {
        return MapCodec.field(name, this);
    }

    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        return MapCodec.optionalField(name, this);
    }

    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return MapCodec.optionalField(name, this).xmap(o -> o.orElse(defaultValue),
                a -> java.util.Objects.equals(a, defaultValue) ? Optional.empty() : Optional.of(a));
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return flatXmap(a -> DataResult.success(to.apply(a)), s -> DataResult.success(from.apply(s)));
    }

    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to,
                                      Function<? super S, ? extends A> from) {
        return flatXmap(to, s -> DataResult.success(from.apply(s)));
    }

    default <S> Codec<S> flatComapMap(Function<? super A, ? extends S> to,
                                      Function<? super S, ? extends DataResult<? extends A>> from) {
        return flatXmap(a -> DataResult.success(to.apply(a)), from);
    }

    @SuppressWarnings("unchecked")
    default <S> Codec<S> flatXmap(Function<? super A, ? extends DataResult<? extends S>> to,
                                  Function<? super S, ? extends DataResult<? extends A>> from) {
        Codec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encode(S input, DynamicOps<T> ops, T prefix) {
                DataResult<A> a = (DataResult<A>) from.apply(input);
                return a.flatMap(v -> self.encode(v, ops, prefix));
            }

            @Override
            public <T> DataResult<Pair<S, T>> decode(DynamicOps<T> ops, T input) {
                return self.decode(ops, input).flatMap(p -> ((DataResult<S>) to.apply(p.getFirst()))
                        .map(s -> Pair.of(s, p.getSecond())));
            }
        };
    }

    default Codec<A> validate(Function<A, DataResult<A>> check) {
        return flatXmap(check, check);
    }

    /** Reads a type key, then the rest of the map with the codec that key names. */
    default <E> Codec<E> dispatch(String typeKey, Function<? super E, ? extends A> type,
                                  Function<? super A, ? extends MapCodec<? extends E>> codec) {
        return MapCodec.dispatch(typeKey, this, type, codec).codec();
    }
}
