package com.selvitec.ultrafast.item.consumable;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.selvitec.ultrafast.UltraFast;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Immutable stats for all consumables (data/selvitec_ultrafast/spec/consumable/).
 * The consume time is a per-item use_duration; the category cooldown is separate
 * and set per item.
 */
public record ConsumableSpec(
        int useDuration,
        int cooldownTicks,
        /** Cooldown category as "namespace:path", e.g. "selvitec:heal". */
        String cooldownCategory,
        int stackSize,
        /** > 0 gives a durability bar: each use damages the item; breaks at the end. */
        int maxDurability,
        /** Durability damage per use (only with maxDurability > 0). */
        int durabilityDamage,
        /** Ready time after selecting this item (ticks); 0 = instant. */
        int drawTime,
        /** Put-away time (ticks). */
        int putAwayTime,
        float heal,
        int food,
        float saturation,
        /**
         * use_mode "toggle" = press to start, press again to stop early; the use
         * finishes once use_duration ticks have passed.
         * false = hold-to-use with use_duration (default).
         */
        boolean toggle,
        /** Status effects applied on use, each with a chance; duration in ticks. */
        List<Effect> effects,
        /** Effect ids removed on use, or effect-category selectors
            ("@harmful" / "@beneficial" / "@neutral"). */
        List<String> removeEffects) {

    /**
     * If the JSON leaves them out, amplifier defaults to 0 and chance defaults to 1.0.
     */
    public record Effect(String id, int duration, int amplifier, float chance) {}

    /** Loads spec/consumable/<id>.json; a missing file throws. */
    public static ConsumableSpec load(String id) {
        // The leading slash makes the path start at the classpath root, not at the package of
        // UltraFast.
        String path = "/data/selvitec_ultrafast/spec/consumable/" + id + ".json";
        try (InputStream in = UltraFast.class.getResourceAsStream(path)) {
            if (in == null) {
                // Load runs during item registration, so a missing spec fails startup rather than
                // producing an item without stats.
                throw new IllegalStateException("missing consumable spec " + path);
            }
            // Only IOException is wrapped below. A JSON parse error or a wrong value type escapes
            // as Gson's own unchecked exception.
            JsonObject j = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8),
                JsonObject.class);
            List<Effect> effects = new ArrayList<>();
            if (j.has("effects")) {
                j.getAsJsonArray("effects").forEach(e -> {
                    JsonObject o = e.getAsJsonObject();
                    effects.add(new Effect(
                        o.get("id").getAsString(),
                        o.get("duration").getAsInt(),
                        o.has("amplifier") ? o.get("amplifier").getAsInt() : 0,
                        o.has("chance") ? o.get("chance").getAsFloat() : 1.0f));
                });
            }
            List<String> remove = new ArrayList<>();
            if (j.has("remove_effects")) {
                j.getAsJsonArray("remove_effects").forEach(e -> remove.add(e.getAsString()));
            }
            // use_duration, cooldown and cooldown_category are required, and a missing one fails
            // here with a NullPointerException. Every other key falls back to a default. Any
            // use_mode other than "toggle" means hold. Both lists are copied so the record stays
            // immutable.
            return new ConsumableSpec(
                j.get("use_duration").getAsInt(),
                j.get("cooldown").getAsInt(),
                j.get("cooldown_category").getAsString(),
                optInt(j, "stack_size", 1),
                optInt(j, "max_durability", 0),
                optInt(j, "durability_damage", 1),
                optInt(j, "draw_time", 0),
                optInt(j, "put_away_time", 0),
                j.has("heal") ? j.get("heal").getAsFloat() : 0.0f,
                optInt(j, "food", 0),
                j.has("saturation") ? j.get("saturation").getAsFloat() : 0.0f,
                "toggle".equals(j.has("use_mode") ? j.get("use_mode").getAsString() : "hold"),
                List.copyOf(effects),
                List.copyOf(remove));
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + path, e);
        }
    }

    /**
     * Only a key that is absent uses the fallback. A key that is present must hold an integer.
     */
    private static int optInt(JsonObject j, String key, int fallback) {
        return j.has(key) ? j.get(key).getAsInt() : fallback;
    }
}
