// Stand-in for Minecraft's LootContext: what loot and trades are rolled with (level, random, parameters).
package net.minecraft.world.level.storage.loot;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;

public class LootContext {
    private final LootParams params;
    private final RandomSource random;

    public LootContext(LootParams params, RandomSource random) {
        this.params = params;
        this.random = random;
    }

    public RandomSource getRandom() {
        return random;
    }

    public ServerLevel getLevel() {
        return params.getLevel();
    }

    public LootParams getParams() {
        return params;
    }

    public <T> T getOptionalParameter(net.minecraft.util.context.ContextKey<T> key) {
        return params.getOptionalParameter(key);
    }

    public <T> T getOptional(net.minecraft.util.context.ContextKey<T> key) {
        return params.getOptionalParameter(key);
    }

    public boolean hasParameter(net.minecraft.util.context.ContextKey<?> key) {
        return params.getOptionalParameter(key) != null;
    }

    public static class Builder {
        private final LootParams params;
        private RandomSource random;

        public Builder(LootParams params) {
            this.params = params;
        }

        public Builder withOptionalRandomSource(RandomSource random) {
            this.random = random;
            return this;
        }

        public Builder withOptionalRandomSeed(long seed) {
            if (seed != 0L) {
                this.random = RandomSource.create(seed);
            }
            return this;
        }

        public LootContext create(java.util.Optional<net.minecraft.resources.Identifier> randomSequence) {
            // The random-sequence argument is ignored in this stub; the game draws from the
            // level's named random sequence when one is given and no random was set.
            return new LootContext(params, random != null ? random : params.getLevel().getRandom());
        }
    }
}
