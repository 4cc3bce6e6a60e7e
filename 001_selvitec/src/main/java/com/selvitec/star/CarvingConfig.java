/*
 * Reads the carving tick budget and per-tick chunk cap from a JSON file under the config directory
 * and passes them to Carving.tuning, which clamps them into the static fields every Carving tick
 * reads. When no file exists, load writes one holding the defaults and applies those. Any read or
 * parse failure logs a warning and applies the defaults instead.
 */
package com.selvitec.star;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selvitec.SelvitecMaxMod;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

/**
 * SELVITEC's carving budget: how much server tick a spell's carves may consume.
 */
public final class CarvingConfig {

    public static final String FILE = "carving.json";

    private static final String COMMENT = "tick_budget_ms: 2 to 50 ms of carving per tick "
            + "(default 10); chunks_per_tick_cap: 1 to 64 chunks per tick at most (default 64). "
            + "Larger = faster spells, heavier ticks.";

    private CarvingConfig() {}

    public static Path path() {
        return FabricLoader.getInstance().getConfigDir().resolve("selvitec").resolve(FILE);
    }

    /**
     * Applies the config: creates it at defaults if absent, warns and keeps defaults if unreadable.
     * Values are clamped to the safe ranges by {@link Carving#tuning}.
     */
    public static void load(Path file) {
        // Defaults, kept when the file is new, a key is missing or not a primitive, or reading
        // fails.
        long budget = 10;
        int cap = 64;
        try {
            if (!Files.isRegularFile(file)) {
                Files.createDirectories(file.getParent());
                var defaults = new JsonObject();
                defaults.addProperty("_comment", COMMENT);
                defaults.addProperty("tick_budget_ms", budget);
                defaults.addProperty("chunks_per_tick_cap", cap);
                Files.writeString(file, defaults + "\n");
            } else {
                try (Reader reader = Files.newBufferedReader(file)) {
                    var root = JsonParser.parseReader(reader).getAsJsonObject();
                    var b = root.get("tick_budget_ms");
                    var c = root.get("chunks_per_tick_cap");
                    // A non-numeric primitive such as "fast" makes getAsLong throw, which lands in
                    // the catch below.
                    if (b != null && b.isJsonPrimitive()) budget = b.getAsLong();
                    if (c != null && c.isJsonPrimitive()) cap = c.getAsInt();
                }
            }
        } catch (Exception e) {
            SelvitecMaxMod.LOGGER.warn("SELVITEC carving settings: {} is unreadable, the defaults stay ({})",
                    file, e.toString());
            // Both are reset because one may already have been read before the failure.
            budget = 10; cap = 64;
        }
        Carving.tuning(budget, cap);
        // Logs the clamped values, so a file value of 100 ms shows here as 50.
        SelvitecMaxMod.LOGGER.info("SELVITEC carving: tick budget {} ms, chunks per tick at most {}",
                Carving.budgetMs(), Carving.chunksCap());
    }
}
