/*
 * Keeps a flat set of typed settings built once through Builder, where push/pop nesting becomes
 * dotted keys kept in definition order. load copies each defined key found in the JSON file into
 * its Value, leaves the other keys at their fallback and marks the config loaded. It writes a file
 * with the current values only when no file existed. save writes booleans as JSON booleans and
 * every other value as a number. IntValue clamps values to its range whether they are set in code
 * or read from the file.
 */
package com.selvitec.cinematic.client;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selvitec.cinematic.Cinematic;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;

/**
 * A small JSON-file config. {@code client/} only.
 *
 * Values are read from and persisted to {@code config/selvitec_cinematic-client.json}. Missing keys
 * keep their defaults, a missing file is written with the defaults; read errors are logged, never fatal.
 */
public final class ClientConfig {

	/**
	 * This is the Builder's own LinkedHashMap, so save writes keys in the order they were defined.
	 */
	private final Map<String, Value<?>> values;

	/**
	 * This flag is set even when reading failed, so it means load has run, not that the file was
	 * valid.
	 */
	private boolean loaded;
	private final Path path = FabricLoader.getInstance().getConfigDir().resolve("selvitec_cinematic-client.json");

	private ClientConfig(final Map<String, Value<?>> values) {
		this.values = values;
	}

	public boolean isLoaded() {
		return this.loaded;
	}

	public void load() {
		final boolean exists = Files.exists(this.path);
		if (exists) {
			try (final BufferedReader reader = Files.newBufferedReader(this.path)) {
				// A root that is not an object throws here and is caught. If a later value fails,
				// the keys already read keep their file values and the rest stay at their
				// fallback.
				final JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
				for (final var entry : this.values.entrySet()) {
					if (root.has(entry.getKey())) {
						entry.getValue().read(root, entry.getKey());
					}
				}
			} catch (final Exception e) {
				Cinematic.LOGGER.warn("Could not read cinematic settings; using defaults", e);
			}
		}

		this.loaded = true;
		// Only a missing file is written. A file that could not be read is left as it is, while
		// the defaults stay in memory.
		if (!exists) {
			save();
		}
	}

	public void save() {
		final JsonObject root = new JsonObject();
		this.values.forEach((key, value) -> {
			if (value.get() instanceof Boolean b) {
				root.addProperty(key, b);
			} else {
				// Any non-Boolean is cast to Number; the Builder only creates boolean and int
				// values.
				root.addProperty(key, (Number) value.get());
			}
		});
		try {
			Files.createDirectories(this.path.getParent());
			try (final BufferedWriter writer = Files.newBufferedWriter(this.path)) {
				new GsonBuilder().setPrettyPrinting().create().toJson(root, writer);
			}
		} catch (final Exception e) {
			Cinematic.LOGGER.warn("Could not save cinematic settings", e);
		}
	}

	public static final class Builder {

		private final ArrayDeque<String> sections = new ArrayDeque<>();
		private final Map<String, Value<?>> values = new LinkedHashMap<>();

		public Builder translation(final String prefix) {
			// Both translation and comment return the builder for chaining without storing their
			// arguments.
			return this; // ignored
		}

		public Builder comment(final String... lines) {
			return this;
		}

		public Builder push(final String section) {
			this.sections.addLast(section);
			return this;
		}

		public Builder pop() {
			// Calling pop without a matching push throws NoSuchElementException from ArrayDeque.
			this.sections.removeLast();
			return this;
		}

		private String key(final String name) {
			// For example, sections camera then scene with name fov give the key camera.scene.fov.
			return String.join(".", this.sections) + "." + name;
		}

		public BooleanValue define(final String name, final boolean fallback) {
			final BooleanValue value = new BooleanValue(fallback);
			// Defining the same key twice replaces the earlier Value, so the object returned for
			// the first definition is no longer loaded or saved.
			this.values.put(key(name), value);
			return value;
		}

		public IntValue defineInRange(final String name, final int fallback, final int min, final int max) {
			final IntValue value = new IntValue(fallback, min, max);
			this.values.put(key(name), value);
			return value;
		}

		public ClientConfig build() {
			return new ClientConfig(this.values);
		}
	}

	public abstract static class Value<T> {

		protected final T fallback;

		protected T value;

		Value(final T fallback) {
			this.fallback = fallback;
			// The current value starts at the fallback, and getDefault keeps returning the
			// fallback after later sets.
			this.value = fallback;
		}

		public T get() {
			return this.value;
		}

		public T getDefault() {
			return this.fallback;
		}

		public void set(final T value) {
			this.value = value;
		}

		abstract void read(JsonObject root, String key);
	}

	public static final class BooleanValue extends Value<Boolean> {

		BooleanValue(final boolean fallback) {
			super(fallback);
		}

		@Override
		void read(final JsonObject root, final String key) {
			// A value of the wrong type throws here, and load catches it.
			this.value = root.get(key).getAsBoolean();
		}
	}

	public static final class IntValue extends Value<Integer> {

		private final int min;
		private final int max;

		IntValue(final int fallback, final int min, final int max) {
			super(fallback);
			this.min = min;
			this.max = max;
		}

		@Override
		public void set(final Integer value) {
			// The value is clamped into the range: with a range of 0 to 100, set(150) stores 100
			// and set(-5) stores 0. A null argument fails on unboxing.
			super.set(Math.max(this.min, Math.min(this.max, value)));
		}

		/**
		 * Reading goes through set, so out-of-range numbers in the file are clamped too.
		 */
		@Override
		void read(final JsonObject root, final String key) {
			set(root.get(key).getAsInt());
		}
	}
}
