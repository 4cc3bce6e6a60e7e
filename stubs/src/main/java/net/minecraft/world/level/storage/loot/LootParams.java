// Stand-in for Minecraft's LootParams: the level and parameter values of a loot roll.
package net.minecraft.world.level.storage.loot;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.context.ContextKey;
import net.minecraft.util.context.ContextKeySet;

public class LootParams {
    private final ServerLevel level;
    private final Map<ContextKey<?>, Object> params;

    LootParams(ServerLevel level, Map<ContextKey<?>, Object> params) {
        this.level = level;
        this.params = params;
    }

    public ServerLevel getLevel() {
        return level;
    }

    @SuppressWarnings("unchecked")
    public <T> T getOptionalParameter(ContextKey<T> key) {
        return (T) params.get(key);
    }

    public <T> T getParameter(ContextKey<T> key) {
        T value = getOptionalParameter(key);
        if (value == null) {
            throw new java.util.NoSuchElementException(key.toString());
        }
        return value;
    }

    public static class Builder {
        private final ServerLevel level;
        private final Map<ContextKey<?>, Object> params = new HashMap<>();

        public Builder(ServerLevel level) {
            this.level = level;
        }

        public <T> Builder withParameter(ContextKey<T> key, T value) {
            params.put(key, value);
            return this;
        }

        public <T> Builder withOptionalParameter(ContextKey<T> key, T value) {
            if (value != null) {
                params.put(key, value);
            }
            return this;
        }

        public ServerLevel getLevel() {
            return level;
        }

        /** Checks the required parameters are there. */
        public LootParams create(ContextKeySet set) {
            // Only required parameters are checked in this stub; the game also throws an
            // IllegalArgumentException for any given parameter outside the set's allowed ones.
            for (ContextKey<?> key : set.required()) {
                if (!params.containsKey(key)) {
                    throw new IllegalArgumentException("Missing required parameter " + key);
                }
            }
            return new LootParams(level, new HashMap<>(params));
        }
    }
}
