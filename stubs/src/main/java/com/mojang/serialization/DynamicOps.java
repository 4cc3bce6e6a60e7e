// Stand-in for DataFixerUpper's DynamicOps: builds and reads one tree format (JSON, NBT) for codecs.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

public interface DynamicOps<T> {
    T empty();

    T createNumeric(Number value);

    T createString(String value);

    T createList(Stream<T> values);

    /** Keys are string values made by createString. */
    T createMap(Map<T, T> values);

    DataResult<Number> getNumberValue(T input);

    DataResult<String> getStringValue(T input);

    DataResult<Stream<T>> getStream(T input);

    DataResult<Stream<Pair<T, T>>> getMapValues(T input);

    default T createBoolean(boolean value) {
        return createNumeric((byte) (value ? 1 : 0));
    }

    default DataResult<Boolean> getBooleanValue(T input) {
        return getNumberValue(input).map(n -> n.byteValue() != 0);
    }

    default T createInt(int value) {
        return createNumeric(value);
    }

    default T createLong(long value) {
        return createNumeric(value);
    }

    default T createFloat(float value) {
        return createNumeric(value);
    }

    default T createDouble(double value) {
        return createNumeric(value);
    }

    default T createByte(byte value) {
        return createNumeric(value);
    }

    default T createShort(short value) {
        return createNumeric(value);
    }

    /** The map entries of input as a key-to-value map, keys read as strings. */
    default DataResult<Map<String, T>> getMap(T input) {
        return getMapValues(input).flatMap(stream -> {
            Map<String, T> out = new LinkedHashMap<>();
            for (Pair<T, T> p : stream.toList()) {
                DataResult<String> key = getStringValue(p.getFirst());
                if (key.isError()) {
                    return DataResult.error(() -> "map key is not a string: " + p.getFirst());
                }
                out.put(key.getOrThrow(), p.getSecond());
            }
            return DataResult.success(out);
        });
    }

    /** Copies input into another format, walking its tree. */
    default <U> U convertTo(DynamicOps<U> out, T input) {
        // DataFixerUpper leaves convertTo to each ops; this default tries map, list, string and
        // number in that order, so any other value the string read accepts comes out as a string,
        // and a value none of them accepts becomes empty.
        DataResult<Map<String, T>> map = getMap(input);
        if (map.isSuccess()) {
            Map<U, U> converted = new LinkedHashMap<>();
            map.getOrThrow().forEach((k, v) -> converted.put(out.createString(k), convertTo(out, v)));
            return out.createMap(converted);
        }
        DataResult<Stream<T>> list = getStream(input);
        if (list.isSuccess()) {
            List<U> converted = list.getOrThrow().map(v -> convertTo(out, v)).toList();
            return out.createList(converted.stream());
        }
        DataResult<String> string = getStringValue(input);
        if (string.isSuccess()) {
            return out.createString(string.getOrThrow());
        }
        DataResult<Number> number = getNumberValue(input);
        if (number.isSuccess()) {
            return out.createNumeric(number.getOrThrow());
        }
        return out.empty();
    }
}
