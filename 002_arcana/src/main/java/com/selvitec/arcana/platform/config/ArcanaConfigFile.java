/*
 * Persists config specs as one pretty-printed JSON object, keyed first by each spec's group and
 * then by each value's path. load remembers the file and specs and writes the current values when
 * the file is absent; otherwise it copies readable entries into the values. saveLoaded later
 * rewrites that remembered file from the current values. A read or parse failure moves the bad
 * file aside, so a later save starts over.
 */
package com.selvitec.arcana.platform.config;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads/writes the Arcana config file ({@code selvitec-arcana.json}). The same specs drive
 * both load/apply and write-out.
 */
public final class ArcanaConfigFile {
    public static final String FILE_NAME = "selvitec-arcana.json";
    private static final Logger LOGGER = LoggerFactory.getLogger("selvitec-arcana");
    private static final String COMMON = "common";

    /**
     * Set by load and read by saveLoaded; it stays null until the first load.
     */
    private static Path loadedFile;
    private static ModConfigSpec[] loadedSpecs = new ModConfigSpec[0];

    private ArcanaConfigFile() {
    }

    /** Re-writes the last loaded file, so in-place edits persist. No-op before a load. */
    public static synchronized void saveLoaded() {
        if (loadedFile == null) {
            return;
        }
        try {
            write(loadedFile, loadedSpecs);
        } catch (final IOException e) {
            LOGGER.warn("Could not write {}", loadedFile, e);
        }
    }

    /** Creates the file on first run, otherwise reads it and applies overrides onto the spec values. */
    public static void load(final Path file, final ModConfigSpec... specs) {
        // Recorded before reading so that saveLoaded targets this file even when parsing fails
        // below.
        loadedFile = file;
        loadedSpecs = specs;
        try {
            // On first run the current values, normally the defaults, are written out and nothing
            // is read.
            if (Files.notExists(file)) {
                write(file, specs);
                return;
            }

            final JsonElement root = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8));
            if (!root.isJsonObject()) {
                // Thrown into the catch below so that a non-object root is handled like unparsable
                // text.
                throw new IllegalArgumentException("root is not an object");
            }
            apply(root.getAsJsonObject(), specs);
        } catch (final IOException | RuntimeException e) {
            // RuntimeException covers Gson syntax errors and the root check above.
            LOGGER.warn("Could not read {}; using defaults", file, e);
            try {
                if (Files.exists(file)) {
                    // A malformed selvitec-arcana.json becomes selvitec-arcana.json.broken, replacing an
                    // older one, so the next save writes a fresh file.
                    Files.move(file, file.resolveSibling(file.getFileName() + ".broken"), StandardCopyOption.REPLACE_EXISTING);
                }
            } catch (final IOException moveFailure) {
                LOGGER.warn("Could not rename malformed {}", file, moveFailure);
            }
        }
    }

    private static void apply(final JsonObject root, final ModConfigSpec... specs) {
        for (final ModConfigSpec spec : specs) {
            // A missing group, or one that is not an object, is skipped, so its values keep their
            // current settings.
            final JsonElement group = root.get(spec.group());
            if (group == null || !group.isJsonObject()) {
                continue;
            }
            final JsonObject values = group.getAsJsonObject();
            for (final ModConfigSpec.ConfigValue<?> value : spec.values()) {
                // Keys in the file with no matching value are never looked at, and a missing key
                // leaves that value alone.
                final JsonElement json = values.get(value.path());
                if (json != null) {
                    applyOne(value, json);
                }
            }
        }
    }

    private static <T> void applyOne(final ModConfigSpec.ConfigValue<T> value, final JsonElement json) {
        final T parsed = value.parse(json); // null = wrong JSON type → keep the default
        if (parsed != null) {
            value.set(parsed);
        }
    }

    private static void write(final Path file, final ModConfigSpec... specs) throws IOException {
        final JsonObject root = new JsonObject();
        for (final ModConfigSpec spec : specs) {
            final JsonObject group = new JsonObject();
            for (final ModConfigSpec.ConfigValue<?> value : spec.values()) {
                group.add(value.path(), value.toJson());
            }
            root.add(spec.group(), group);
        }
        // An empty common object is always appended after the spec groups.
        root.add(COMMON, new JsonObject());

        // A bare file name has no parent, so directory creation is skipped in that case.
        if (file.getParent() != null) {
            Files.createDirectories(file.getParent());
        }
        // Group and key order in the output follow spec order and definition order, since
        // JsonObject keeps insertion order.
        Files.writeString(file, new GsonBuilder().setPrettyPrinting().create().toJson(root) + "\n", StandardCharsets.UTF_8);
    }
}
