package com.selvitec.avatar.config;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selvitec.avatar.SelvitecMod;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.IntStream;

import net.fabricmc.loader.api.FabricLoader;

/**
 * The client-side settings for the Selvitec Avatar, read from a flat JSON object
 * at {@code <config>/selvitec_avatar.json}. Every setting is a boolean or a
 * bounded int.
 */
public final class Configs {
    /**
     * The path is fixed when the class loads, so the config directory must already be known by
     * then.
     */
    public static final Path FILE = FabricLoader.getInstance().getConfigDir().resolve("selvitec_avatar.json");

    /** A boolean setting together with its default. */
    public static final class Bool {
        public final String id;
        public final boolean defaultValue;
        public boolean value;

        Bool(String id, boolean defaultValue) {
            this.id = id;
            this.defaultValue = defaultValue;
            this.value = defaultValue;
        }
    }

    /** A bounded int setting, from {@link #min} to {@link #max} inclusive. */
    public static final class Int {
        public final String id;
        public final int defaultValue;
        public final int min;
        public final int max;
        /** The decimal labels {@code min..max}. */
        public final List<String> enumList;
        public int value;

        Int(String id, int defaultValue, int min, int max) {
            this.id = id;
            this.defaultValue = defaultValue;
            this.min = min;
            this.max = max;
            // For example, LOG_LOCATION (0..2) gets the labels "0", "1", "2", and
            // LOG_NUMBER_LENGTH (1..16) gets sixteen labels.
            this.enumList = IntStream.rangeClosed(min, max).mapToObj(String::valueOf).toList();
            this.value = defaultValue;
        }
    }

    /**
     * Min and max are both 1. It is not in INTS, so load never changes it from 1.
     */
    public static final Int CONFIG_VERSION = new Int("config_version", 1, 1, 1);
    public static final Int LOG_LOCATION = new Int("log_location", 0, 0, 2);
    public static final Int LOG_NUMBER_LENGTH = new Int("log_number_length", 5, 1, 16);
    public static final Int FORMAT_SCRIPT = new Int("format_script", 1, 0, 4);

    public static final Bool LOG_OTHERS = new Bool("log_others", false);
    public static final Bool LOG_PINGS = new Bool("log_pings", false);
    public static final Bool CHAT_MESSAGES = new Bool("chat_messages", false);
    public static final Bool REDUCED_MOTION = new Bool("reduced_motion", false);
    public static final Bool FORCE_SMOOTH_AVATAR = new Bool("force_smooth_avatar", false);
    public static final Bool DEBUG_MODE = new Bool("debug_mode", false);

    /**
     * Only settings listed here or in INTS are read by load. A new setting that is left out keeps
     * its default.
     */
    private static final List<Bool> BOOLS = List.of(LOG_OTHERS, LOG_PINGS, CHAT_MESSAGES, REDUCED_MOTION, FORCE_SMOOTH_AVATAR, DEBUG_MODE);
    private static final List<Int> INTS = List.of(LOG_LOCATION, LOG_NUMBER_LENGTH, FORMAT_SCRIPT);

    private Configs() {}

    /**
     * Reads the config file when it exists, overwriting each known field; keys
     * the file lacks keep their defaults and ints are clamped to their bounds.
     * A read or parse failure is logged and the file is left as it is.
     */
    public static void load() {
        // If the file is missing, all defaults stay and nothing is written.
        if (!Files.isRegularFile(FILE)) return;
        try {
            // A root that is not a JSON object throws here. The catch below handles it before any
            // field changes.
            JsonObject root = JsonParser.parseString(Files.readString(FILE, StandardCharsets.UTF_8)).getAsJsonObject();
            for (Bool b : BOOLS) {
                // A non-primitive value such as an object or array is skipped. A key that is
                // present but unusable throws, and fields set before it keep their new values.
                if (root.has(b.id) && root.get(b.id).isJsonPrimitive()) {
                    b.value = root.get(b.id).getAsBoolean();
                }
            }
            for (Int i : INTS) {
                if (root.has(i.id) && root.get(i.id).isJsonPrimitive()) {
                    // The value is clamped, not rejected. For example, log_number_length 40
                    // becomes 16 and 0 becomes 1.
                    i.value = Math.max(i.min, Math.min(i.max, root.get(i.id).getAsInt()));
                }
            }
        } catch (IOException | RuntimeException e) {
            SelvitecMod.LOGGER.warn("Could not read the Selvitec Avatar config; the defaults stay", e);
        }
    }
}
