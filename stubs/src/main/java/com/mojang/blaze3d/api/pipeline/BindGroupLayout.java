// Stand-in for Blaze3D's BindGroupLayout: the named uniforms and samplers a pipeline's shaders read.
package com.mojang.blaze3d.api.pipeline;

import java.util.ArrayList;
import java.util.List;

public final class BindGroupLayout {
    private final List<Entry> entries;

    private BindGroupLayout(List<Entry> entries) {
        this.entries = List.copyOf(entries);
    }

    public static Builder builder() {
        return new Builder();
    }

    public List<Entry> entries() {
        return entries;
    }

    /** One binding: its name and kind. */
    public record Entry(String name, UniformType type) {
    }

    public static final class Builder {
        private final List<Entry> entries = new ArrayList<>();

        public Builder withUniform(String name, UniformType type) {
            entries.add(new Entry(name, type));
            return this;
        }

        public BindGroupLayout build() {
            return new BindGroupLayout(entries);
        }
    }
}
