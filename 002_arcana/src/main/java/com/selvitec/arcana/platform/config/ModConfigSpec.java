/*
 * Describes config values as a Builder defines them and keeps them as one flat group. Each Builder
 * define method creates a typed ConfigValue, attaches any pending comment and appends the value to
 * a shared list. configure runs a factory against the builder and wraps that list in a spec named
 * after the factory's result class. Each value holds its default and current setting and parses
 * its own JSON form for ArcanaConfigFile. On get, a value prefers an override from
 * ServerConfigOverride.
 */
package com.selvitec.arcana.platform.config;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.apache.commons.lang3.tuple.Pair;

/** One config group and its values. */
public final class ModConfigSpec {
    private final String group;
    private final List<ConfigValue<?>> values;

    /**
     * The list is wrapped, not copied, so the spec also sees any value added later to the same
     * builder list.
     */
    ModConfigSpec(final String group, final List<ConfigValue<?>> values) {
        this.group = group;
        this.values = Collections.unmodifiableList(values);
    }

    public String group() {
        return this.group;
    }

    public List<ConfigValue<?>> values() {
        return this.values;
    }

    public static final class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        /**
         * Holds the lines from the latest comment call until the next define consumes them.
         */
        private List<String> pendingComment = Collections.emptyList();

        public Builder translation(final String key) {
            return this; // translation keys are ignored
        }
        public Builder comment(final String... lines) {
            this.pendingComment = Arrays.asList(lines);
            return this;
        }
        /**
         * Because push adds no prefix, two values with the same path under different pushes end up
         * on one JSON key.
         */
        public Builder push(final String path) {
            return this; // nesting collapsed; the group key becomes the class name
        }
        public Builder pop() {
            return this;
        }

        /**
         * This overload is picked for primitive boolean defaults and gives a BooleanValue that
         * accepts only JSON true or false.
         */
        public BooleanValue define(final String path, final boolean defaultValue) {
            final BooleanValue v = new BooleanValue(path, this.takeComment(), defaultValue);
            this.values.add(v);
            return v;
        }

        /**
         * Values made here use the base parse, so only a String default can be changed from the
         * file; other types keep their current value.
         */
        public <T> ConfigValue<T> define(final String path, final T defaultValue) {
            final ConfigValue<T> v = new ConfigValue<>(path, this.takeComment(), defaultValue);
            this.values.add(v);
            return v;
        }

        /**
         * Within this class the bounds only clamp values read from the file; set applies no range.
         */
        public IntValue defineInRange(final String path, final int defaultValue, final int min, final int max) {
            final IntValue v = new IntValue(path, this.takeComment(), defaultValue, min, max);
            this.values.add(v);
            return v;
        }

        public DoubleValue defineInRange(final String path, final double defaultValue, final double min, final double max) {
            final DoubleValue v = new DoubleValue(path, this.takeComment(), defaultValue, min, max);
            this.values.add(v);
            return v;
        }

        /**
         * Stores the constant by name and refuses any other value.
         */
        public <E extends Enum<E>> EnumValue<E> defineEnum(final String path, final E defaultValue) {
            // The enum type is taken from the default, so the default must not be null.
            final EnumValue<E> v = new EnumValue<>(path, this.takeComment(), defaultValue);
            this.values.add(v);
            return v;
        }

        /**
         * Elements are read as strings whatever T is, and only the validator decides which are
         * kept.
         */
        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(
                final String path, final List<? extends T> defaultValue, final Supplier<T> elementSupplier, final Predicate<Object> validator) {
            final ConfigValue<List<? extends T>> v = new ConfigValue<>(path, this.takeComment(), defaultValue) {
                @Override
                List<? extends T> parse(final JsonElement json) {
                    if (!json.isJsonArray()) return null;
                    final List<T> out = new ArrayList<>();
                    for (final JsonElement e : json.getAsJsonArray()) {
                        // A single non-primitive or rejected element discards the whole list and
                        // keeps the current value.
                        if (!e.isJsonPrimitive() || !validator.test(e.getAsString())) return null;
                        out.add((T) e.getAsString());
                    }
                    return out;
                }
            };
            this.values.add(v);
            return v;
        }

        public <T> ConfigValue<List<? extends T>> defineList(
                final String path, final List<? extends T> defaultValue, final Supplier<T> newElement, final Predicate<Object> validator) {
            // The supplier's sample decides how elements are read; for example, an Integer sample
            // reads them with getAsInt, and a null sample falls back to strings.
            final Object sample = newElement.get();
            return this.defineTypedList(path, defaultValue, sample == null ? String.class : sample.getClass(), validator);
        }

        public <T> ConfigValue<List<? extends T>> defineList(
                final String path, final List<? extends T> defaultValue, final Predicate<Object> validator) {
            // The first default element chooses the element type, and an empty default reads
            // elements as strings.
            return this.defineTypedList(path, defaultValue, defaultValue.isEmpty() ? String.class : defaultValue.get(0).getClass(), validator);
        }

        private <T> ConfigValue<List<? extends T>> defineTypedList(
                final String path, final List<? extends T> defaultValue, final Class<?> type, final Predicate<Object> validator) {
            final ConfigValue<List<? extends T>> v = new ConfigValue<>(path, this.takeComment(), defaultValue) {
                @Override
                List<? extends T> parse(final JsonElement json) {
                    if (!json.isJsonArray()) return null;
                    final List<T> out = new ArrayList<>();
                    for (final JsonElement e : json.getAsJsonArray()) {
                        if (!e.isJsonPrimitive()) return null;
                        final Object value;
                        try {
                            // Example: with type Integer, the entry "abc" makes getAsInt throw
                            // NumberFormatException, so the list is rejected below.
                            if (type == Integer.class)   value = e.getAsInt();
                            else if (type == Double.class)  value = e.getAsDouble();
                            else if (type == Float.class)   value = e.getAsFloat();
                            else value = e.getAsString();
                        } catch (final NumberFormatException | UnsupportedOperationException ex) {
                            return null;
                        }
                        // The validator sees the converted value, such as an Integer, rather than
                        // the raw JSON.
                        if (!validator.test(value)) return null;
                        out.add((T) value);
                    }
                    return out;
                }
            };
            this.values.add(v);
            return v;
        }

        /** Builds the spec passing the builder to {@code factory}, and returns the resulting typed view object paired with its {@link ModConfigSpec}. */
        public <T> Pair<T, ModConfigSpec> configure(final Function<Builder, T> factory) {
            // The factory runs first so that its define calls fill the values list before the spec
            // is built.
            final T result = factory.apply(this);
            // Example: a result of class ClientConfig gives the group key clientconfig.
            final String group = result.getClass().getSimpleName().toLowerCase(Locale.ROOT);
            return Pair.of(result, new ModConfigSpec(group, this.values));
        }

        /**
         * Example: comment("a"), then define x, then define y gives x the lines [a] and y an empty
         * list.
         */
        private List<String> takeComment() {
            final List<String> c = this.pendingComment;
            this.pendingComment = Collections.emptyList();
            return c;
        }
    }

    // Values - the typed handles each config-view field becomes.
    public static class ConfigValue<T> {
        private final String path;
        private final List<String> comment;
        private final T defaultValue;
        /**
         * Volatile so that a set on one thread is seen by get on another.
         */
        private volatile T value;

        ConfigValue(final String path, final List<String> comment, final T defaultValue) {
            this.path = path;
            this.comment = comment;
            this.defaultValue = defaultValue;
            this.value = defaultValue;
        }

        /**
         * An override installed in ServerConfigOverride wins over the local value; lookup skips
         * the map when no overrides exist.
         */
        @SuppressWarnings("unchecked")
        public T get() {
            final Object installed = ServerConfigOverride.lookup(this);
            return installed != null ? (T) installed : this.value;
        }
        public T getDefault() {
            return this.defaultValue;
        }

        /**
         * Changes only the local value; an installed override still shadows it in get, and nothing
         * is written until save.
         */
        public void set(final T newValue) {
            this.value = newValue;
        }

        /**
         * Rewrites the whole last loaded file with every loaded spec, not just this value.
         */
        public void save() {
            ArcanaConfigFile.saveLoaded();
        }

        public String path() {
            return this.path;
        }

        public List<String> comment() {
            return this.comment;
        }

        /** Default: only honour a JSON string for String values. Returns null (keep default) on a type mismatch. */
        @SuppressWarnings("unchecked")
        T parse(final JsonElement json) {
            if (this.defaultValue instanceof String && json.isJsonPrimitive() && json.getAsJsonPrimitive().isString()) {
                return (T) json.getAsString();
            }
            return null;
        }

        /**
         * Serializes the local value, so a server override never reaches the file.
         */
        JsonElement toJson() {
            return new Gson().toJsonTree(this.value);
        }
    }

    /** {@link #getAsBoolean()} returns a primitive, so callers can use it without unboxing. */
    public static final class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(final String path, final List<String> comment, final boolean defaultValue) {
            super(path, comment, defaultValue);
        }

        /**
         * Unboxes get(), so an installed override is returned too.
         */
        public boolean getAsBoolean() {
            return this.get();
        }

        @Override
        Boolean parse(final JsonElement json) {
            // Only a JSON true or false counts; a string such as "true" gives null and keeps the
            // current value.
            return json.isJsonPrimitive() && json.getAsJsonPrimitive().isBoolean() ? json.getAsBoolean() : null;
        }
    }

    /** {@link #getAsInt()} returns a primitive, so callers can use it without unboxing. */
    public static final class IntValue extends ConfigValue<Integer> {
        private final int min;
        private final int max;

        IntValue(final String path, final List<String> comment, final int defaultValue, final int min, final int max) {
            super(path, comment, defaultValue);
            this.min = min;
            this.max = max;
        }

        public int getAsInt() {
            return this.get();
        }

        public int min() {
            return this.min;
        }

        public int max() {
            return this.max;
        }

        @Override
        Integer parse(final JsonElement json) {
            if (!json.isJsonPrimitive() || !json.getAsJsonPrimitive().isNumber()) return null;
            // Read as a long so that huge numbers are clamped before the int cast; for example,
            // 5000000000 with range 0 to 100 gives 100.
            final long v = json.getAsLong();
            return (int) Math.max(this.min, Math.min(this.max, v)); // clamped to range
        }
    }

    /** {@link #getAsDouble()} returns a primitive, so callers can use it without unboxing. */
    public static final class DoubleValue extends ConfigValue<Double> {
        private final double min;
        private final double max;

        DoubleValue(final String path, final List<String> comment, final double defaultValue, final double min, final double max) {
            super(path, comment, defaultValue);
            this.min = min;
            this.max = max;
        }

        public double getAsDouble() {
            return this.get();
        }

        public double min() {
            return this.min;
        }

        public double max() {
            return this.max;
        }

        @Override
        Double parse(final JsonElement json) {
            if (!json.isJsonPrimitive() || !json.getAsJsonPrimitive().isNumber()) return null;
            final double v = json.getAsDouble();
            // Example: with range 0.0 to 1.0, the value 2.5 gives 1.0, while NaN gives null so the
            // current value stays.
            return Double.isNaN(v) ? null : Math.max(this.min, Math.min(this.max, v)); // clamped to range
        }
    }

    /** Stores the enum constant by name; an unknown name keeps the default. */
    public static final class EnumValue<E extends Enum<E>> extends ConfigValue<E> {
        private final Class<E> type;

        EnumValue(final String path, final List<String> comment, final E defaultValue) {
            super(path, comment, defaultValue);
            // Uses getDeclaringClass rather than getClass, so a constant with its own body still
            // yields the enum type.
            this.type = defaultValue.getDeclaringClass();
        }

        @Override
        E parse(final JsonElement json) {
            if (!json.isJsonPrimitive() || !json.getAsJsonPrimitive().isString()) return null;
            try {
                // Names match case-sensitively, exactly as toJson writes them.
                return Enum.valueOf(this.type, json.getAsString());
            } catch (final IllegalArgumentException e) {
                return null; // mismatched/unknown constant -> keep the default
            }
        }

        @Override
        JsonElement toJson() {
            // The cast reaches the private value field, which the subclass does not inherit; the
            // name is written, the same form that parse reads.
            return new JsonPrimitive(((ConfigValue<E>) this).value.name());
        }
    }
}
