/*
 * Holds the server's tunable blade numbers in one shared instance, which `load` replaces and `get`
 * returns. `load` writes a default file when none exists; otherwise it parses the file through
 * `read` and `fromJson`. `fromJson` reads each field with `intIn` or `doubleIn`, which keep the
 * default for absent or non-numeric values and clamp the rest. Any IO or parse failure renames the
 * file with a `.broken` suffix and installs defaults. `toJson` uses the same keys and feeds
 * `write`.
 */
package com.selvitec.blade;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 服务器端可调数值配置，文件名为 {@code selvitec-blade.json}。
 *
 * <p>缺失或非数字的字段回退到默认值，越界的字段被钳制到允许范围内；
 * 读取失败时使用默认配置。
 */
public final class BladeConfig {
    private static final Logger LOGGER = LoggerFactory.getLogger("selvitec-blade");

    /** 配置文件名。 */
    public static final String FILE_NAME = "selvitec-blade.json";

    /** 作为"无上限"的哨兵值。 */
    private static final int INT_MAX = Integer.MAX_VALUE;

    /**
     * `volatile` makes an instance stored by `load` or `set` visible to readers on other threads.
     * It starts as a default instance, so `get` has a value before any `load`.
     */
    private static volatile BladeConfig instance = new BladeConfig();

    /** 灵魂物品掉落上限。范围 {@code [1, 64]}，默认 10。 */
    public int maxSoulDrop = 10;
    /** 每次掉落至多获取的灵魂点数。范围 {@code [1, INT_MAX]}，默认 100。 */
    public int maxSoulGainPerDrop = 100;
    /** 召唤剑的灵魂消耗。范围 {@code [1, INT_MAX]}，默认 2。 */
    public int summonSwordCost = 2;
    /** 召唤剑技的灵魂消耗。范围 {@code [1, INT_MAX]}，默认 20。 */
    public int summonArtCost = 20;
    /** 每段精炼所消耗的等级。范围 {@code [1, INT_MAX]}，默认 1。 */
    public int refineLevelCost = 1;
    /** 风化之刃的生成概率。范围 {@code [0.0, 1.0]}，默认 0.05。 */
    public double weatheredBladeSpawnChance = 0.05;
    /** 残破风化之刃的生成概率。范围 {@code [0.0, 1.0]}，默认 0.15。 */
    public double brokenWeatheredBladeSpawnChance = 0.15;
    /** 对所有刀的全局伤害乘子。范围 {@code [0.0, 1024.0]}，默认 1.0。 */
    public double bladeDamageMultiplier = 1.0;
    /** 精炼伤害乘子。范围 {@code [0.0, 1024.0]}，默认 1.0。 */
    public double refineDamageMultiplier = 1.0;
    /** 晶洞精炼值上限。范围 {@code [200, INT_MAX]}，默认 {@value Integer#MAX_VALUE}。 */
    public int geodeMaxRefine = INT_MAX;

    /** 返回当前生效的配置实例（始终非空）。 */
    public static BladeConfig get() {
        return instance;
    }

    /** 替换当前生效的配置实例。 */
    public static void set(BladeConfig config) {
        // Only swaps the in-memory instance; nothing is written to disk.
        instance = config;
    }

    /**
     * 从 {@code file} 加载配置：文件不存在则写出默认值；文件存在但读取失败时
     * 损坏的 JSON 会被重命名为 {@code .broken} 后备，代码退回到硬编码默认值。
     */
    public static BladeConfig load(Path file) {
        BladeConfig config;
        try {
            // A missing file is filled from a fresh default instance. If that write fails, the
            // catch below still ends with defaults.
            if (Files.notExists(file)) {
                config = new BladeConfig();
                write(file, config);
            } else {
                config = read(file);
            }
        } catch (IOException | RuntimeException e) {
            LOGGER.warn("Could not read {}; using defaults", file, e);
            try {
                if (Files.exists(file)) {
                    // For example, `selvitec-blade.json` becomes `selvitec-blade.json.broken`,
                    // overwriting any earlier copy. The next `load` then finds no file and writes
                    // defaults.
                    Files.move(file, file.resolveSibling(file.getFileName() + ".broken"), StandardCopyOption.REPLACE_EXISTING);
                }
            } catch (IOException moveFailure) {
                LOGGER.warn("Could not rename malformed {}", file, moveFailure);
            }
            config = new BladeConfig();
        }
        // This runs on the failure path too, so a failed reload resets to defaults rather than
        // keeping the previous instance.
        instance = config;
        return config;
    }

    static BladeConfig read(Path file) throws IOException {
        JsonElement root = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8));
        if (!root.isJsonObject()) {
            throw new IllegalArgumentException("root is not an object");
        }
        return fromJson(root.getAsJsonObject());
    }

    /** 将 JSON 对象解析为配置：缺失或非数字字段取默认值，越界字段钳制到范围内。 */
    public static BladeConfig fromJson(JsonObject json) {
        // Starting from defaults lets each field's current value serve as its own fallback.
        BladeConfig c = new BladeConfig();
        c.maxSoulDrop = intIn(json, "max_soul_drop", c.maxSoulDrop, 1, 64);
        c.maxSoulGainPerDrop = intIn(json, "max_soul_gain_per_drop", c.maxSoulGainPerDrop, 1, INT_MAX);
        c.summonSwordCost = intIn(json, "summon_sword_cost", c.summonSwordCost, 1, INT_MAX);
        c.summonArtCost = intIn(json, "summon_art_cost", c.summonArtCost, 1, INT_MAX);
        c.refineLevelCost = intIn(json, "refine_level_cost", c.refineLevelCost, 1, INT_MAX);
        c.weatheredBladeSpawnChance = doubleIn(json, "weathered_blade_spawn_chance", c.weatheredBladeSpawnChance, 0.0, 1.0);
        c.brokenWeatheredBladeSpawnChance = doubleIn(json, "broken_weathered_blade_spawn_chance", c.brokenWeatheredBladeSpawnChance, 0.0, 1.0);
        c.bladeDamageMultiplier = doubleIn(json, "blade_damage_multiplier", c.bladeDamageMultiplier, 0.0, 1024.0);
        c.refineDamageMultiplier = doubleIn(json, "refine_damage_multiplier", c.refineDamageMultiplier, 0.0, 1024.0);
        // The lower bound is 200, so a file value of 50 is raised to 200.
        c.geodeMaxRefine = intIn(json, "geode_max_refine", c.geodeMaxRefine, 200, INT_MAX);
        return c;
    }

    /** 将当前配置序列化为 JSON 对象。 */
    public JsonObject toJson() {
        JsonObject o = new JsonObject();
        o.addProperty("max_soul_drop", maxSoulDrop);
        o.addProperty("max_soul_gain_per_drop", maxSoulGainPerDrop);
        o.addProperty("summon_sword_cost", summonSwordCost);
        o.addProperty("summon_art_cost", summonArtCost);
        o.addProperty("refine_level_cost", refineLevelCost);
        o.addProperty("weathered_blade_spawn_chance", weatheredBladeSpawnChance);
        o.addProperty("broken_weathered_blade_spawn_chance", brokenWeatheredBladeSpawnChance);
        o.addProperty("blade_damage_multiplier", bladeDamageMultiplier);
        o.addProperty("refine_damage_multiplier", refineDamageMultiplier);
        o.addProperty("geode_max_refine", geodeMaxRefine);
        return o;
    }

    private static void write(Path file, BladeConfig config) throws IOException {
        // Parent directories are created first so `writeString` works in a config folder that does
        // not exist yet.
        Files.createDirectories(file.getParent());
        Files.writeString(file, new GsonBuilder().setPrettyPrinting().create().toJson(config.toJson()) + "\n", StandardCharsets.UTF_8);
    }

    private static int intIn(JsonObject json, String key, int fallback, int min, int max) {
        JsonElement e = json.get(key);
        if (!isNumber(e)) {
            return fallback;
        }
        // The value is read as a long before clamping. For example, 3000000000 clamps to
        // `Integer.MAX_VALUE` instead of wrapping, and the `int` cast only ever sees values
        // already inside [min, max].
        return (int) Math.max(min, Math.min(max, e.getAsLong()));
    }

    private static double doubleIn(JsonObject json, String key, double fallback, double min, double max) {
        JsonElement e = json.get(key);
        if (!isNumber(e)) {
            return fallback;
        }
        double v = e.getAsDouble();
        // `Math.max` and `Math.min` pass NaN through unchanged, so NaN is mapped to the fallback.
        // Infinities still clamp to the bounds.
        return Double.isNaN(v) ? fallback : Math.max(min, Math.min(max, v));
    }

    private static boolean isNumber(JsonElement e) {
        // A missing key (null), a string such as "10", a boolean, an object or an array all fail
        // this test and keep the default.
        return e instanceof JsonPrimitive p && p.isNumber();
    }
}
