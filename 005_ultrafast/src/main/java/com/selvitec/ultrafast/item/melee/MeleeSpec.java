/*
 * Turns a weapon name into a MeleeSpec by reading its JSON resource and copying the fields into
 * the record in component order. Required keys are read directly, while draw_time, put_away_time,
 * each hitbox max_angle and the whole attack_right block may be absent and then give zero or
 * false.
 */
package com.selvitec.ultrafast.item.melee;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.selvitec.ultrafast.UltraFast;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/** A melee weapon's tuning, read from {@code data/selvitec_ultrafast/spec/melee/<name>.json}
 *  (a missing file throws). It holds the durability, the attribute modifiers, the draw
 *  and put-away times, and the two attacks ({@code attack_left} / optional
 *  {@code attack_right}), each with a damage factor, cooldown, strike {@code delay},
 *  knockback and hitbox (cone or ray). */
public record MeleeSpec(
        int maxDurability, double attackDamage, double movementSpeedPercent,
        int drawTime, int putAwayTime,
        int durabilityDamage, boolean hasRight,
        float leftFactor, int attackCooldown, int leftDelay, float leftKnockback, float leftMaxAngle, float leftRange, boolean leftRay,
        float rightFactor, int rightCooldown, int rightDelay, float rightKnockback, float rightMaxAngle, float rightRange, boolean rightRay) {

    public static MeleeSpec load(String weapon) {
        // The leading slash makes the lookup absolute on the classpath instead of relative to
        // UltraFast's package; for example "sword" becomes
        // /data/selvitec_ultrafast/spec/melee/sword.json.
        String path = "/data/selvitec_ultrafast/spec/melee/" + weapon + ".json";
        try (InputStream in = UltraFast.class.getResourceAsStream(path)) {
            // getResourceAsStream gives null rather than throwing when no resource exists, so the
            // missing case is turned into an exception here.
            if (in == null) throw new IllegalStateException("missing melee spec " + path);
            // The try-with-resources closes the stream after parsing, whether or not mapping
            // succeeds.
            var json = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
            var attributes = json.getAsJsonObject("attributes");
            var left = json.getAsJsonObject("attack_left");
            // A null right block later yields hasRight false and zero for every right value, which
            // MeleeWeaponItem uses to return PASS on right use.
            var right = json.has("attack_right") ? json.getAsJsonObject("attack_right") : null;
            var leftHit = left.getAsJsonObject("hitbox");
            // Guarded on right so a spec without attack_right skips the hitbox lookup.
            var rightHit = right == null ? null : right.getAsJsonObject("hitbox");
            // The ray flag is true only for the exact type string "ray"; any other type counts as
            // a cone.
            return new MeleeSpec(
                    json.get("max_durability").getAsInt(),
                    attributes.get("attack_damage").getAsDouble(),
                    attributes.get("movement_speed_percent").getAsDouble(),
                    json.has("draw_time") ? json.get("draw_time").getAsInt() : 0,
                    json.has("put_away_time") ? json.get("put_away_time").getAsInt() : 0,
                    left.get("durability_damage").getAsInt(),
                    right != null,
                    left.get("factor").getAsFloat(),
                    left.get("cooldown").getAsInt(),
                    left.get("delay").getAsInt(),
                    left.get("knockback").getAsFloat(),
                    leftHit.has("max_angle") ? leftHit.get("max_angle").getAsFloat() : 0f,
                    leftHit.get("max_range").getAsFloat(),
                    "ray".equals(leftHit.get("type").getAsString()),
                    right == null ? 0 : right.get("factor").getAsFloat(),
                    right == null ? 0 : right.get("cooldown").getAsInt(),
                    right == null ? 0 : right.get("delay").getAsInt(),
                    right == null ? 0 : right.get("knockback").getAsFloat(),
                    rightHit != null && rightHit.has("max_angle") ? rightHit.get("max_angle").getAsFloat() : 0f,
                    rightHit == null ? 0 : rightHit.get("max_range").getAsFloat(),
                    rightHit != null && "ray".equals(rightHit.get("type").getAsString()));
        } catch (IOException e) {
            // Read or close failures become unchecked, matching the missing-resource case.
            throw new IllegalStateException("cannot read " + path, e);
        }
    }
}
