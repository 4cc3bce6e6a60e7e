// Stand-in for Minecraft's ShaderDefines: the flags and valued defines a pipeline's shaders are compiled with.
package net.minecraft.client.renderer;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public record ShaderDefines(Map<String, String> values, Set<String> flags) {
    public static final ShaderDefines EMPTY = new ShaderDefines(Map.of(), Set.of());

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private final Map<String, String> values = new LinkedHashMap<>();
        private final Set<String> flags = new LinkedHashSet<>();

        public Builder define(String flag) {
            flags.add(flag);
            return this;
        }

        public Builder define(String key, int value) {
            values.put(key, String.valueOf(value));
            return this;
        }

        public Builder define(String key, float value) {
            values.put(key, value + "f");
            return this;
        }

        public ShaderDefines build() {
            // Map.copyOf and Set.copyOf drop the builder's insertion order; Minecraft's immutable
            // builders keep it.
            return new ShaderDefines(Map.copyOf(values), Set.copyOf(flags));
        }
    }
}
