// Stand-in for DataFixerUpper's JsonOps: codec tree operations on Gson's JsonElement.
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.datafixers.util.Pair;

import java.util.Map;
import java.util.stream.Stream;

public final class JsonOps implements DynamicOps<JsonElement> {
    public static final JsonOps INSTANCE = new JsonOps();

    private JsonOps() {
    }

    @Override
    public JsonElement empty() {
        return JsonNull.INSTANCE;
    }

    @Override
    public JsonElement createNumeric(Number value) {
        return new JsonPrimitive(value);
    }

    @Override
    public JsonElement createString(String value) {
        return new JsonPrimitive(value);
    }

    @Override
    public JsonElement createBoolean(boolean value) {
        return new JsonPrimitive(value);
    }

    @Override
    public JsonElement createList(Stream<JsonElement> values) {
        JsonArray array = new JsonArray();
        values.forEach(array::add);
        return array;
    }

    @Override
    public JsonElement createMap(Map<JsonElement, JsonElement> values) {
        JsonObject object = new JsonObject();
        values.forEach((k, v) -> object.add(k.getAsString(), v));
        return object;
    }

    @Override
    public DataResult<Number> getNumberValue(JsonElement input) {
        if (input instanceof JsonPrimitive p) {
            if (p.isNumber()) return DataResult.success(p.getAsNumber());
            if (p.isBoolean()) return DataResult.success(p.getAsBoolean() ? 1 : 0);
            // Any other string is parsed as a double, so the string 2.5 reads as 2.5;
            // DataFixerUpper's JsonOps reads strings as numbers only in its compressed form, and
            // then as ints.
            try {
                return DataResult.success(Double.parseDouble(p.getAsString()));
            } catch (NumberFormatException e) {
                // fall through to the error below
            }
        }
        return DataResult.error(() -> "Not a number: " + input);
    }

    @Override
    public DataResult<Boolean> getBooleanValue(JsonElement input) {
        if (input instanceof JsonPrimitive p) {
            if (p.isBoolean()) return DataResult.success(p.getAsBoolean());
            if (p.isNumber()) return DataResult.success(p.getAsNumber().byteValue() != 0);
        }
        return DataResult.error(() -> "Not a boolean: " + input);
    }

    @Override
    public DataResult<String> getStringValue(JsonElement input) {
        // Numbers read as strings in every case, not only in the compressed form as in
        // DataFixerUpper.
        if (input instanceof JsonPrimitive p && (p.isString() || p.isNumber())) {
            return DataResult.success(p.getAsString());
        }
        return DataResult.error(() -> "Not a string: " + input);
    }

    @Override
    public DataResult<Stream<JsonElement>> getStream(JsonElement input) {
        if (input instanceof JsonArray array) {
            return DataResult.success(array.asList().stream());
        }
        return DataResult.error(() -> "Not a json array: " + input);
    }

    @Override
    public DataResult<Stream<Pair<JsonElement, JsonElement>>> getMapValues(JsonElement input) {
        if (input instanceof JsonObject object) {
            return DataResult.success(object.entrySet().stream()
                    .map(e -> Pair.of((JsonElement) new JsonPrimitive(e.getKey()), e.getValue())));
        }
        return DataResult.error(() -> "Not a json object: " + input);
    }

    @Override
    public String toString() {
        return "JSON";
    }

    /**
     * Copies a JSON tree into another format. Primitives keep their kind: a JSON number becomes a
     * number (an int or long when it is whole, else a double) and a boolean a boolean, rather than
     * the string the general walk would read them as.
     */
    @Override
    public <U> U convertTo(DynamicOps<U> out, JsonElement input) {
        if (input == null || input.isJsonNull()) {
            return out.empty();
        }
        if (input instanceof JsonPrimitive p) {
            if (p.isBoolean()) return out.createBoolean(p.getAsBoolean());
            if (p.isNumber()) return out.createNumeric(narrow(p.getAsString(), p.getAsNumber()));
            return out.createString(p.getAsString());
        }
        return DynamicOps.super.convertTo(out, input);
    }

    private static Number narrow(String text, Number number) {
        // Only int, long or double come out, and text with a dot or exponent stays a double, so
        // 1.0 gives a double; DataFixerUpper picks the smallest of byte, short, int, long, float
        // and double, and treats 1.0 as whole.
        if (text.indexOf('.') < 0 && text.indexOf('e') < 0 && text.indexOf('E') < 0) {
            try {
                long whole = Long.parseLong(text);
                return whole == (int) whole ? (Number) (int) whole : (Number) whole;
            } catch (NumberFormatException e) {
                // too large for a long: kept as a double below
            }
        }
        return number.doubleValue();
    }
}
