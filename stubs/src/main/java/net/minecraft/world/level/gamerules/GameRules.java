// Stand-in for Minecraft's GameRules: the world's rules, each at its default until set.
package net.minecraft.world.level.gamerules;

import java.util.HashMap;
import java.util.Map;

public final class GameRules {
    public static final GameRule<Boolean> MOB_GRIEFING = new GameRule<>("mob_griefing", true);
    public static final GameRule<Boolean> KEEP_INVENTORY = new GameRule<>("keep_inventory", false);
    public static final GameRule<Boolean> ADVANCE_TIME = new GameRule<>("advance_time", true);
    /** How many block positions each chunk section picks for a random tick each game tick. */
    public static final GameRule<Integer> RANDOM_TICK_SPEED = new GameRule<>("random_tick_speed", 3);

    private final Map<GameRule<?>, Object> values = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T> T get(GameRule<T> rule) {
        return (T) values.getOrDefault(rule, rule.defaultValue());
    }

    public <T> void set(GameRule<T> rule, T value) {
        values.put(rule, value);
    }
}
