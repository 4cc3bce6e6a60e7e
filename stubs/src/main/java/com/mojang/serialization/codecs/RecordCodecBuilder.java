// Stand-in for DataFixerUpper's RecordCodecBuilder: builds a record codec from named fields and a constructor.
package com.mojang.serialization.codecs;

import com.mojang.datafixers.util.*;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;

import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

/** One field of a record: how to get it from the record, and its map codec. */
public final class RecordCodecBuilder<O, F> {
    private final Function<O, F> getter;
    private final MapCodec<F> codec;

    private RecordCodecBuilder(Function<O, F> getter, MapCodec<F> codec) {
        this.getter = getter;
        this.codec = codec;
    }

    public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, MapCodec<F> codec) {
        return new RecordCodecBuilder<>(getter, codec);
    }

    public static <O, F> RecordCodecBuilder<O, F> point(F value) {
        return new RecordCodecBuilder<>(o -> value, MapCodec.unit(value));
    }

    public static <O> Codec<O> create(Function<Instance<O>, ? extends RecordCodecBuilder<O, O>> builder) {
        return mapCodec(builder).codec();
    }

    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, ? extends RecordCodecBuilder<O, O>> builder) {
        RecordCodecBuilder<O, O> built = builder.apply(new Instance<>());
        return built.codec;
    }

    /** Decodes every field in order, then builds the value; encodes by reading each field back. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static <O, R> RecordCodecBuilder<O, R> join(List<RecordCodecBuilder<O, ?>> fields, Function<Object[], R> build) {
        MapCodec<R> codec = new MapCodec<>() {
            @Override
            public <T> DataResult<R> decode(DynamicOps<T> ops, Map<String, T> input) {
                Object[] values = new Object[fields.size()];
                for (int i = 0; i < values.length; i++) {
                    DataResult<?> r = fields.get(i).codec.decode(ops, input);
                    // Decoding stops at the first field that fails and returns only its error,
                    // where DataFixerUpper's builder decodes every field and joins their messages.
                    if (r.isError()) {
                        return DataResult.error(r.error().get().messageSupplier());
                    }
                    values[i] = r.getOrThrow();
                }
                // A RuntimeException from the constructor becomes an error result carrying its
                // message, or the text null when it has none; in DataFixerUpper the exception is
                // not caught.
                try {
                    return DataResult.success(build.apply(values));
                } catch (RuntimeException e) {
                    return DataResult.error(() -> String.valueOf(e.getMessage()));
                }
            }

            @Override
            public <T> DataResult<Map<String, T>> encode(R input, DynamicOps<T> ops, Map<String, T> out) {
                DataResult<Map<String, T>> result = DataResult.success(out);
                for (RecordCodecBuilder field : fields) {
                    Object value = field.getter.apply(input);
                    // After a field fails, later getters still run but their fields are not
                    // written, and only the first error is returned, where DataFixerUpper's record
                    // builder keeps every field's error.
                    result = result.flatMap(m -> field.codec.encode(value, ops, m));
                }
                return result;
            }
        };
        return new RecordCodecBuilder<>(o -> (R) o, codec);
    }

    /** Collects the fields of a record codec. */
    public static final class Instance<O> {
        Instance() {
        }

        public <F> RecordCodecBuilder<O, F> point(F value) {
            return RecordCodecBuilder.point(value);
        }

        public <T1> P1<O, T1> group(RecordCodecBuilder<O, T1> t1) {
            return new P1<>(t1);
        }
        public <T1, T2> P2<O, T1, T2> group(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2) {
            return new P2<>(t1, t2);
        }
        public <T1, T2, T3> P3<O, T1, T2, T3> group(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3) {
            return new P3<>(t1, t2, t3);
        }
        public <T1, T2, T3, T4> P4<O, T1, T2, T3, T4> group(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4) {
            return new P4<>(t1, t2, t3, t4);
        }
        public <T1, T2, T3, T4, T5> P5<O, T1, T2, T3, T4, T5> group(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4, RecordCodecBuilder<O, T5> t5) {
            return new P5<>(t1, t2, t3, t4, t5);
        }
        public <T1, T2, T3, T4, T5, T6> P6<O, T1, T2, T3, T4, T5, T6> group(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4, RecordCodecBuilder<O, T5> t5, RecordCodecBuilder<O, T6> t6) {
            return new P6<>(t1, t2, t3, t4, t5, t6);
        }
        public <T1, T2, T3, T4, T5, T6, T7> P7<O, T1, T2, T3, T4, T5, T6, T7> group(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4, RecordCodecBuilder<O, T5> t5, RecordCodecBuilder<O, T6> t6, RecordCodecBuilder<O, T7> t7) {
            return new P7<>(t1, t2, t3, t4, t5, t6, t7);
        }
        public <T1, T2, T3, T4, T5, T6, T7, T8> P8<O, T1, T2, T3, T4, T5, T6, T7, T8> group(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4, RecordCodecBuilder<O, T5> t5, RecordCodecBuilder<O, T6> t6, RecordCodecBuilder<O, T7> t7, RecordCodecBuilder<O, T8> t8) {
            return new P8<>(t1, t2, t3, t4, t5, t6, t7, t8);
        }
        public <T1, T2, T3, T4, T5, T6, T7, T8, T9> P9<O, T1, T2, T3, T4, T5, T6, T7, T8, T9> group(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4, RecordCodecBuilder<O, T5> t5, RecordCodecBuilder<O, T6> t6, RecordCodecBuilder<O, T7> t7, RecordCodecBuilder<O, T8> t8, RecordCodecBuilder<O, T9> t9) {
            return new P9<>(t1, t2, t3, t4, t5, t6, t7, t8, t9);
        }
        public <T1, T2, T3, T4, T5, T6, T7, T8, T9, T10> P10<O, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10> group(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4, RecordCodecBuilder<O, T5> t5, RecordCodecBuilder<O, T6> t6, RecordCodecBuilder<O, T7> t7, RecordCodecBuilder<O, T8> t8, RecordCodecBuilder<O, T9> t9, RecordCodecBuilder<O, T10> t10) {
            return new P10<>(t1, t2, t3, t4, t5, t6, t7, t8, t9, t10);
        }
        public <T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11> P11<O, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11> group(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4, RecordCodecBuilder<O, T5> t5, RecordCodecBuilder<O, T6> t6, RecordCodecBuilder<O, T7> t7, RecordCodecBuilder<O, T8> t8, RecordCodecBuilder<O, T9> t9, RecordCodecBuilder<O, T10> t10, RecordCodecBuilder<O, T11> t11) {
            return new P11<>(t1, t2, t3, t4, t5, t6, t7, t8, t9, t10, t11);
        }
        public <T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12> P12<O, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12> group(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4, RecordCodecBuilder<O, T5> t5, RecordCodecBuilder<O, T6> t6, RecordCodecBuilder<O, T7> t7, RecordCodecBuilder<O, T8> t8, RecordCodecBuilder<O, T9> t9, RecordCodecBuilder<O, T10> t10, RecordCodecBuilder<O, T11> t11, RecordCodecBuilder<O, T12> t12) {
            return new P12<>(t1, t2, t3, t4, t5, t6, t7, t8, t9, t10, t11, t12);
        }
        public <T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13> P13<O, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13> group(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4, RecordCodecBuilder<O, T5> t5, RecordCodecBuilder<O, T6> t6, RecordCodecBuilder<O, T7> t7, RecordCodecBuilder<O, T8> t8, RecordCodecBuilder<O, T9> t9, RecordCodecBuilder<O, T10> t10, RecordCodecBuilder<O, T11> t11, RecordCodecBuilder<O, T12> t12, RecordCodecBuilder<O, T13> t13) {
            return new P13<>(t1, t2, t3, t4, t5, t6, t7, t8, t9, t10, t11, t12, t13);
        }
        public <T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14> P14<O, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14> group(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4, RecordCodecBuilder<O, T5> t5, RecordCodecBuilder<O, T6> t6, RecordCodecBuilder<O, T7> t7, RecordCodecBuilder<O, T8> t8, RecordCodecBuilder<O, T9> t9, RecordCodecBuilder<O, T10> t10, RecordCodecBuilder<O, T11> t11, RecordCodecBuilder<O, T12> t12, RecordCodecBuilder<O, T13> t13, RecordCodecBuilder<O, T14> t14) {
            return new P14<>(t1, t2, t3, t4, t5, t6, t7, t8, t9, t10, t11, t12, t13, t14);
        }
        public <T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15> P15<O, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15> group(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4, RecordCodecBuilder<O, T5> t5, RecordCodecBuilder<O, T6> t6, RecordCodecBuilder<O, T7> t7, RecordCodecBuilder<O, T8> t8, RecordCodecBuilder<O, T9> t9, RecordCodecBuilder<O, T10> t10, RecordCodecBuilder<O, T11> t11, RecordCodecBuilder<O, T12> t12, RecordCodecBuilder<O, T13> t13, RecordCodecBuilder<O, T14> t14, RecordCodecBuilder<O, T15> t15) {
            return new P15<>(t1, t2, t3, t4, t5, t6, t7, t8, t9, t10, t11, t12, t13, t14, t15);
        }
        public <T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15, T16> P16<O, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15, T16> group(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4, RecordCodecBuilder<O, T5> t5, RecordCodecBuilder<O, T6> t6, RecordCodecBuilder<O, T7> t7, RecordCodecBuilder<O, T8> t8, RecordCodecBuilder<O, T9> t9, RecordCodecBuilder<O, T10> t10, RecordCodecBuilder<O, T11> t11, RecordCodecBuilder<O, T12> t12, RecordCodecBuilder<O, T13> t13, RecordCodecBuilder<O, T14> t14, RecordCodecBuilder<O, T15> t15, RecordCodecBuilder<O, T16> t16) {
            return new P16<>(t1, t2, t3, t4, t5, t6, t7, t8, t9, t10, t11, t12, t13, t14, t15, t16);
        }
    }

    /** The 1 fields of a record, ready to be joined by a constructor. */
    public static final class P1<O, T1> {
        private final RecordCodecBuilder<O, T1> t1;

        P1(RecordCodecBuilder<O, T1> t1) {
            this.t1 = t1;
        }

        @SuppressWarnings("unchecked")
        public <R> RecordCodecBuilder<O, R> apply(Instance<O> instance, Function<T1, R> f) {
            // The instance argument is ignored and the fields are joined directly; DataFixerUpper
            // combines the fields through it.
            return RecordCodecBuilder.join(java.util.List.of(t1), v -> f.apply((T1) v[0]));
        }
    }
    /** The 2 fields of a record, ready to be joined by a constructor. */
    public static final class P2<O, T1, T2> {
        private final RecordCodecBuilder<O, T1> t1;
        private final RecordCodecBuilder<O, T2> t2;

        P2(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2) {
            this.t1 = t1;
            this.t2 = t2;
        }

        @SuppressWarnings("unchecked")
        public <R> RecordCodecBuilder<O, R> apply(Instance<O> instance, BiFunction<T1, T2, R> f) {
            return RecordCodecBuilder.join(java.util.List.of(t1, t2), v -> f.apply((T1) v[0], (T2) v[1]));
        }
    }
    /** The 3 fields of a record, ready to be joined by a constructor. */
    public static final class P3<O, T1, T2, T3> {
        private final RecordCodecBuilder<O, T1> t1;
        private final RecordCodecBuilder<O, T2> t2;
        private final RecordCodecBuilder<O, T3> t3;

        P3(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3) {
            this.t1 = t1;
            this.t2 = t2;
            this.t3 = t3;
        }

        @SuppressWarnings("unchecked")
        public <R> RecordCodecBuilder<O, R> apply(Instance<O> instance, Function3<T1, T2, T3, R> f) {
            return RecordCodecBuilder.join(java.util.List.of(t1, t2, t3), v -> f.apply((T1) v[0], (T2) v[1], (T3) v[2]));
        }
    }
    /** The 4 fields of a record, ready to be joined by a constructor. */
    public static final class P4<O, T1, T2, T3, T4> {
        private final RecordCodecBuilder<O, T1> t1;
        private final RecordCodecBuilder<O, T2> t2;
        private final RecordCodecBuilder<O, T3> t3;
        private final RecordCodecBuilder<O, T4> t4;

        P4(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4) {
            this.t1 = t1;
            this.t2 = t2;
            this.t3 = t3;
            this.t4 = t4;
        }

        @SuppressWarnings("unchecked")
        public <R> RecordCodecBuilder<O, R> apply(Instance<O> instance, Function4<T1, T2, T3, T4, R> f) {
            return RecordCodecBuilder.join(java.util.List.of(t1, t2, t3, t4), v -> f.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3]));
        }
    }
    /** The 5 fields of a record, ready to be joined by a constructor. */
    public static final class P5<O, T1, T2, T3, T4, T5> {
        private final RecordCodecBuilder<O, T1> t1;
        private final RecordCodecBuilder<O, T2> t2;
        private final RecordCodecBuilder<O, T3> t3;
        private final RecordCodecBuilder<O, T4> t4;
        private final RecordCodecBuilder<O, T5> t5;

        P5(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4, RecordCodecBuilder<O, T5> t5) {
            this.t1 = t1;
            this.t2 = t2;
            this.t3 = t3;
            this.t4 = t4;
            this.t5 = t5;
        }

        @SuppressWarnings("unchecked")
        public <R> RecordCodecBuilder<O, R> apply(Instance<O> instance, Function5<T1, T2, T3, T4, T5, R> f) {
            return RecordCodecBuilder.join(java.util.List.of(t1, t2, t3, t4, t5), v -> f.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4]));
        }
    }
    /** The 6 fields of a record, ready to be joined by a constructor. */
    public static final class P6<O, T1, T2, T3, T4, T5, T6> {
        private final RecordCodecBuilder<O, T1> t1;
        private final RecordCodecBuilder<O, T2> t2;
        private final RecordCodecBuilder<O, T3> t3;
        private final RecordCodecBuilder<O, T4> t4;
        private final RecordCodecBuilder<O, T5> t5;
        private final RecordCodecBuilder<O, T6> t6;

        P6(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4, RecordCodecBuilder<O, T5> t5, RecordCodecBuilder<O, T6> t6) {
            this.t1 = t1;
            this.t2 = t2;
            this.t3 = t3;
            this.t4 = t4;
            this.t5 = t5;
            this.t6 = t6;
        }

        @SuppressWarnings("unchecked")
        public <R> RecordCodecBuilder<O, R> apply(Instance<O> instance, Function6<T1, T2, T3, T4, T5, T6, R> f) {
            return RecordCodecBuilder.join(java.util.List.of(t1, t2, t3, t4, t5, t6), v -> f.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4], (T6) v[5]));
        }
    }
    /** The 7 fields of a record, ready to be joined by a constructor. */
    public static final class P7<O, T1, T2, T3, T4, T5, T6, T7> {
        private final RecordCodecBuilder<O, T1> t1;
        private final RecordCodecBuilder<O, T2> t2;
        private final RecordCodecBuilder<O, T3> t3;
        private final RecordCodecBuilder<O, T4> t4;
        private final RecordCodecBuilder<O, T5> t5;
        private final RecordCodecBuilder<O, T6> t6;
        private final RecordCodecBuilder<O, T7> t7;

        P7(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4, RecordCodecBuilder<O, T5> t5, RecordCodecBuilder<O, T6> t6, RecordCodecBuilder<O, T7> t7) {
            this.t1 = t1;
            this.t2 = t2;
            this.t3 = t3;
            this.t4 = t4;
            this.t5 = t5;
            this.t6 = t6;
            this.t7 = t7;
        }

        @SuppressWarnings("unchecked")
        public <R> RecordCodecBuilder<O, R> apply(Instance<O> instance, Function7<T1, T2, T3, T4, T5, T6, T7, R> f) {
            return RecordCodecBuilder.join(java.util.List.of(t1, t2, t3, t4, t5, t6, t7), v -> f.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4], (T6) v[5], (T7) v[6]));
        }
    }
    /** The 8 fields of a record, ready to be joined by a constructor. */
    public static final class P8<O, T1, T2, T3, T4, T5, T6, T7, T8> {
        private final RecordCodecBuilder<O, T1> t1;
        private final RecordCodecBuilder<O, T2> t2;
        private final RecordCodecBuilder<O, T3> t3;
        private final RecordCodecBuilder<O, T4> t4;
        private final RecordCodecBuilder<O, T5> t5;
        private final RecordCodecBuilder<O, T6> t6;
        private final RecordCodecBuilder<O, T7> t7;
        private final RecordCodecBuilder<O, T8> t8;

        P8(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4, RecordCodecBuilder<O, T5> t5, RecordCodecBuilder<O, T6> t6, RecordCodecBuilder<O, T7> t7, RecordCodecBuilder<O, T8> t8) {
            this.t1 = t1;
            this.t2 = t2;
            this.t3 = t3;
            this.t4 = t4;
            this.t5 = t5;
            this.t6 = t6;
            this.t7 = t7;
            this.t8 = t8;
        }

        @SuppressWarnings("unchecked")
        public <R> RecordCodecBuilder<O, R> apply(Instance<O> instance, Function8<T1, T2, T3, T4, T5, T6, T7, T8, R> f) {
            return RecordCodecBuilder.join(java.util.List.of(t1, t2, t3, t4, t5, t6, t7, t8), v -> f.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4], (T6) v[5], (T7) v[6], (T8) v[7]));
        }
    }
    /** The 9 fields of a record, ready to be joined by a constructor. */
    public static final class P9<O, T1, T2, T3, T4, T5, T6, T7, T8, T9> {
        private final RecordCodecBuilder<O, T1> t1;
        private final RecordCodecBuilder<O, T2> t2;
        private final RecordCodecBuilder<O, T3> t3;
        private final RecordCodecBuilder<O, T4> t4;
        private final RecordCodecBuilder<O, T5> t5;
        private final RecordCodecBuilder<O, T6> t6;
        private final RecordCodecBuilder<O, T7> t7;
        private final RecordCodecBuilder<O, T8> t8;
        private final RecordCodecBuilder<O, T9> t9;

        P9(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4, RecordCodecBuilder<O, T5> t5, RecordCodecBuilder<O, T6> t6, RecordCodecBuilder<O, T7> t7, RecordCodecBuilder<O, T8> t8, RecordCodecBuilder<O, T9> t9) {
            this.t1 = t1;
            this.t2 = t2;
            this.t3 = t3;
            this.t4 = t4;
            this.t5 = t5;
            this.t6 = t6;
            this.t7 = t7;
            this.t8 = t8;
            this.t9 = t9;
        }

        @SuppressWarnings("unchecked")
        public <R> RecordCodecBuilder<O, R> apply(Instance<O> instance, Function9<T1, T2, T3, T4, T5, T6, T7, T8, T9, R> f) {
            return RecordCodecBuilder.join(java.util.List.of(t1, t2, t3, t4, t5, t6, t7, t8, t9), v -> f.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4], (T6) v[5], (T7) v[6], (T8) v[7], (T9) v[8]));
        }
    }
    /** The 10 fields of a record, ready to be joined by a constructor. */
    public static final class P10<O, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10> {
        private final RecordCodecBuilder<O, T1> t1;
        private final RecordCodecBuilder<O, T2> t2;
        private final RecordCodecBuilder<O, T3> t3;
        private final RecordCodecBuilder<O, T4> t4;
        private final RecordCodecBuilder<O, T5> t5;
        private final RecordCodecBuilder<O, T6> t6;
        private final RecordCodecBuilder<O, T7> t7;
        private final RecordCodecBuilder<O, T8> t8;
        private final RecordCodecBuilder<O, T9> t9;
        private final RecordCodecBuilder<O, T10> t10;

        P10(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4, RecordCodecBuilder<O, T5> t5, RecordCodecBuilder<O, T6> t6, RecordCodecBuilder<O, T7> t7, RecordCodecBuilder<O, T8> t8, RecordCodecBuilder<O, T9> t9, RecordCodecBuilder<O, T10> t10) {
            this.t1 = t1;
            this.t2 = t2;
            this.t3 = t3;
            this.t4 = t4;
            this.t5 = t5;
            this.t6 = t6;
            this.t7 = t7;
            this.t8 = t8;
            this.t9 = t9;
            this.t10 = t10;
        }

        @SuppressWarnings("unchecked")
        public <R> RecordCodecBuilder<O, R> apply(Instance<O> instance, Function10<T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, R> f) {
            return RecordCodecBuilder.join(java.util.List.of(t1, t2, t3, t4, t5, t6, t7, t8, t9, t10), v -> f.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4], (T6) v[5], (T7) v[6], (T8) v[7], (T9) v[8], (T10) v[9]));
        }
    }
    /** The 11 fields of a record, ready to be joined by a constructor. */
    public static final class P11<O, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11> {
        private final RecordCodecBuilder<O, T1> t1;
        private final RecordCodecBuilder<O, T2> t2;
        private final RecordCodecBuilder<O, T3> t3;
        private final RecordCodecBuilder<O, T4> t4;
        private final RecordCodecBuilder<O, T5> t5;
        private final RecordCodecBuilder<O, T6> t6;
        private final RecordCodecBuilder<O, T7> t7;
        private final RecordCodecBuilder<O, T8> t8;
        private final RecordCodecBuilder<O, T9> t9;
        private final RecordCodecBuilder<O, T10> t10;
        private final RecordCodecBuilder<O, T11> t11;

        P11(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4, RecordCodecBuilder<O, T5> t5, RecordCodecBuilder<O, T6> t6, RecordCodecBuilder<O, T7> t7, RecordCodecBuilder<O, T8> t8, RecordCodecBuilder<O, T9> t9, RecordCodecBuilder<O, T10> t10, RecordCodecBuilder<O, T11> t11) {
            this.t1 = t1;
            this.t2 = t2;
            this.t3 = t3;
            this.t4 = t4;
            this.t5 = t5;
            this.t6 = t6;
            this.t7 = t7;
            this.t8 = t8;
            this.t9 = t9;
            this.t10 = t10;
            this.t11 = t11;
        }

        @SuppressWarnings("unchecked")
        public <R> RecordCodecBuilder<O, R> apply(Instance<O> instance, Function11<T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, R> f) {
            return RecordCodecBuilder.join(java.util.List.of(t1, t2, t3, t4, t5, t6, t7, t8, t9, t10, t11), v -> f.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4], (T6) v[5], (T7) v[6], (T8) v[7], (T9) v[8], (T10) v[9], (T11) v[10]));
        }
    }
    /** The 12 fields of a record, ready to be joined by a constructor. */
    public static final class P12<O, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12> {
        private final RecordCodecBuilder<O, T1> t1;
        private final RecordCodecBuilder<O, T2> t2;
        private final RecordCodecBuilder<O, T3> t3;
        private final RecordCodecBuilder<O, T4> t4;
        private final RecordCodecBuilder<O, T5> t5;
        private final RecordCodecBuilder<O, T6> t6;
        private final RecordCodecBuilder<O, T7> t7;
        private final RecordCodecBuilder<O, T8> t8;
        private final RecordCodecBuilder<O, T9> t9;
        private final RecordCodecBuilder<O, T10> t10;
        private final RecordCodecBuilder<O, T11> t11;
        private final RecordCodecBuilder<O, T12> t12;

        P12(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4, RecordCodecBuilder<O, T5> t5, RecordCodecBuilder<O, T6> t6, RecordCodecBuilder<O, T7> t7, RecordCodecBuilder<O, T8> t8, RecordCodecBuilder<O, T9> t9, RecordCodecBuilder<O, T10> t10, RecordCodecBuilder<O, T11> t11, RecordCodecBuilder<O, T12> t12) {
            this.t1 = t1;
            this.t2 = t2;
            this.t3 = t3;
            this.t4 = t4;
            this.t5 = t5;
            this.t6 = t6;
            this.t7 = t7;
            this.t8 = t8;
            this.t9 = t9;
            this.t10 = t10;
            this.t11 = t11;
            this.t12 = t12;
        }

        @SuppressWarnings("unchecked")
        public <R> RecordCodecBuilder<O, R> apply(Instance<O> instance, Function12<T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, R> f) {
            return RecordCodecBuilder.join(java.util.List.of(t1, t2, t3, t4, t5, t6, t7, t8, t9, t10, t11, t12), v -> f.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4], (T6) v[5], (T7) v[6], (T8) v[7], (T9) v[8], (T10) v[9], (T11) v[10], (T12) v[11]));
        }
    }
    /** The 13 fields of a record, ready to be joined by a constructor. */
    public static final class P13<O, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13> {
        private final RecordCodecBuilder<O, T1> t1;
        private final RecordCodecBuilder<O, T2> t2;
        private final RecordCodecBuilder<O, T3> t3;
        private final RecordCodecBuilder<O, T4> t4;
        private final RecordCodecBuilder<O, T5> t5;
        private final RecordCodecBuilder<O, T6> t6;
        private final RecordCodecBuilder<O, T7> t7;
        private final RecordCodecBuilder<O, T8> t8;
        private final RecordCodecBuilder<O, T9> t9;
        private final RecordCodecBuilder<O, T10> t10;
        private final RecordCodecBuilder<O, T11> t11;
        private final RecordCodecBuilder<O, T12> t12;
        private final RecordCodecBuilder<O, T13> t13;

        P13(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4, RecordCodecBuilder<O, T5> t5, RecordCodecBuilder<O, T6> t6, RecordCodecBuilder<O, T7> t7, RecordCodecBuilder<O, T8> t8, RecordCodecBuilder<O, T9> t9, RecordCodecBuilder<O, T10> t10, RecordCodecBuilder<O, T11> t11, RecordCodecBuilder<O, T12> t12, RecordCodecBuilder<O, T13> t13) {
            this.t1 = t1;
            this.t2 = t2;
            this.t3 = t3;
            this.t4 = t4;
            this.t5 = t5;
            this.t6 = t6;
            this.t7 = t7;
            this.t8 = t8;
            this.t9 = t9;
            this.t10 = t10;
            this.t11 = t11;
            this.t12 = t12;
            this.t13 = t13;
        }

        @SuppressWarnings("unchecked")
        public <R> RecordCodecBuilder<O, R> apply(Instance<O> instance, Function13<T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, R> f) {
            return RecordCodecBuilder.join(java.util.List.of(t1, t2, t3, t4, t5, t6, t7, t8, t9, t10, t11, t12, t13), v -> f.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4], (T6) v[5], (T7) v[6], (T8) v[7], (T9) v[8], (T10) v[9], (T11) v[10], (T12) v[11], (T13) v[12]));
        }
    }
    /** The 14 fields of a record, ready to be joined by a constructor. */
    public static final class P14<O, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14> {
        private final RecordCodecBuilder<O, T1> t1;
        private final RecordCodecBuilder<O, T2> t2;
        private final RecordCodecBuilder<O, T3> t3;
        private final RecordCodecBuilder<O, T4> t4;
        private final RecordCodecBuilder<O, T5> t5;
        private final RecordCodecBuilder<O, T6> t6;
        private final RecordCodecBuilder<O, T7> t7;
        private final RecordCodecBuilder<O, T8> t8;
        private final RecordCodecBuilder<O, T9> t9;
        private final RecordCodecBuilder<O, T10> t10;
        private final RecordCodecBuilder<O, T11> t11;
        private final RecordCodecBuilder<O, T12> t12;
        private final RecordCodecBuilder<O, T13> t13;
        private final RecordCodecBuilder<O, T14> t14;

        P14(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4, RecordCodecBuilder<O, T5> t5, RecordCodecBuilder<O, T6> t6, RecordCodecBuilder<O, T7> t7, RecordCodecBuilder<O, T8> t8, RecordCodecBuilder<O, T9> t9, RecordCodecBuilder<O, T10> t10, RecordCodecBuilder<O, T11> t11, RecordCodecBuilder<O, T12> t12, RecordCodecBuilder<O, T13> t13, RecordCodecBuilder<O, T14> t14) {
            this.t1 = t1;
            this.t2 = t2;
            this.t3 = t3;
            this.t4 = t4;
            this.t5 = t5;
            this.t6 = t6;
            this.t7 = t7;
            this.t8 = t8;
            this.t9 = t9;
            this.t10 = t10;
            this.t11 = t11;
            this.t12 = t12;
            this.t13 = t13;
            this.t14 = t14;
        }

        @SuppressWarnings("unchecked")
        public <R> RecordCodecBuilder<O, R> apply(Instance<O> instance, Function14<T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, R> f) {
            return RecordCodecBuilder.join(java.util.List.of(t1, t2, t3, t4, t5, t6, t7, t8, t9, t10, t11, t12, t13, t14), v -> f.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4], (T6) v[5], (T7) v[6], (T8) v[7], (T9) v[8], (T10) v[9], (T11) v[10], (T12) v[11], (T13) v[12], (T14) v[13]));
        }
    }
    /** The 15 fields of a record, ready to be joined by a constructor. */
    public static final class P15<O, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15> {
        private final RecordCodecBuilder<O, T1> t1;
        private final RecordCodecBuilder<O, T2> t2;
        private final RecordCodecBuilder<O, T3> t3;
        private final RecordCodecBuilder<O, T4> t4;
        private final RecordCodecBuilder<O, T5> t5;
        private final RecordCodecBuilder<O, T6> t6;
        private final RecordCodecBuilder<O, T7> t7;
        private final RecordCodecBuilder<O, T8> t8;
        private final RecordCodecBuilder<O, T9> t9;
        private final RecordCodecBuilder<O, T10> t10;
        private final RecordCodecBuilder<O, T11> t11;
        private final RecordCodecBuilder<O, T12> t12;
        private final RecordCodecBuilder<O, T13> t13;
        private final RecordCodecBuilder<O, T14> t14;
        private final RecordCodecBuilder<O, T15> t15;

        P15(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4, RecordCodecBuilder<O, T5> t5, RecordCodecBuilder<O, T6> t6, RecordCodecBuilder<O, T7> t7, RecordCodecBuilder<O, T8> t8, RecordCodecBuilder<O, T9> t9, RecordCodecBuilder<O, T10> t10, RecordCodecBuilder<O, T11> t11, RecordCodecBuilder<O, T12> t12, RecordCodecBuilder<O, T13> t13, RecordCodecBuilder<O, T14> t14, RecordCodecBuilder<O, T15> t15) {
            this.t1 = t1;
            this.t2 = t2;
            this.t3 = t3;
            this.t4 = t4;
            this.t5 = t5;
            this.t6 = t6;
            this.t7 = t7;
            this.t8 = t8;
            this.t9 = t9;
            this.t10 = t10;
            this.t11 = t11;
            this.t12 = t12;
            this.t13 = t13;
            this.t14 = t14;
            this.t15 = t15;
        }

        @SuppressWarnings("unchecked")
        public <R> RecordCodecBuilder<O, R> apply(Instance<O> instance, Function15<T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15, R> f) {
            return RecordCodecBuilder.join(java.util.List.of(t1, t2, t3, t4, t5, t6, t7, t8, t9, t10, t11, t12, t13, t14, t15), v -> f.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4], (T6) v[5], (T7) v[6], (T8) v[7], (T9) v[8], (T10) v[9], (T11) v[10], (T12) v[11], (T13) v[12], (T14) v[13], (T15) v[14]));
        }
    }
    /** The 16 fields of a record, ready to be joined by a constructor. */
    public static final class P16<O, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15, T16> {
        private final RecordCodecBuilder<O, T1> t1;
        private final RecordCodecBuilder<O, T2> t2;
        private final RecordCodecBuilder<O, T3> t3;
        private final RecordCodecBuilder<O, T4> t4;
        private final RecordCodecBuilder<O, T5> t5;
        private final RecordCodecBuilder<O, T6> t6;
        private final RecordCodecBuilder<O, T7> t7;
        private final RecordCodecBuilder<O, T8> t8;
        private final RecordCodecBuilder<O, T9> t9;
        private final RecordCodecBuilder<O, T10> t10;
        private final RecordCodecBuilder<O, T11> t11;
        private final RecordCodecBuilder<O, T12> t12;
        private final RecordCodecBuilder<O, T13> t13;
        private final RecordCodecBuilder<O, T14> t14;
        private final RecordCodecBuilder<O, T15> t15;
        private final RecordCodecBuilder<O, T16> t16;

        P16(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4, RecordCodecBuilder<O, T5> t5, RecordCodecBuilder<O, T6> t6, RecordCodecBuilder<O, T7> t7, RecordCodecBuilder<O, T8> t8, RecordCodecBuilder<O, T9> t9, RecordCodecBuilder<O, T10> t10, RecordCodecBuilder<O, T11> t11, RecordCodecBuilder<O, T12> t12, RecordCodecBuilder<O, T13> t13, RecordCodecBuilder<O, T14> t14, RecordCodecBuilder<O, T15> t15, RecordCodecBuilder<O, T16> t16) {
            this.t1 = t1;
            this.t2 = t2;
            this.t3 = t3;
            this.t4 = t4;
            this.t5 = t5;
            this.t6 = t6;
            this.t7 = t7;
            this.t8 = t8;
            this.t9 = t9;
            this.t10 = t10;
            this.t11 = t11;
            this.t12 = t12;
            this.t13 = t13;
            this.t14 = t14;
            this.t15 = t15;
            this.t16 = t16;
        }

        @SuppressWarnings("unchecked")
        public <R> RecordCodecBuilder<O, R> apply(Instance<O> instance, Function16<T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15, T16, R> f) {
            return RecordCodecBuilder.join(java.util.List.of(t1, t2, t3, t4, t5, t6, t7, t8, t9, t10, t11, t12, t13, t14, t15, t16), v -> f.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4], (T6) v[5], (T7) v[6], (T8) v[7], (T9) v[8], (T10) v[9], (T11) v[10], (T12) v[11], (T13) v[12], (T14) v[13], (T15) v[14], (T16) v[15]));
        }
    }
}
