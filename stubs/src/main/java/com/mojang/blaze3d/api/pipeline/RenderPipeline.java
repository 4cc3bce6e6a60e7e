// Stand-in for Blaze3D's RenderPipeline: a shader program with its fixed state (topology, culling, blending, depth), built from snippets; nothing is compiled.
package com.mojang.blaze3d.api.pipeline;

import com.mojang.blaze3d.api.vertex.VertexFormat;
import net.minecraft.client.renderer.ShaderDefines;
import net.minecraft.resources.Identifier;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class RenderPipeline {
    private final Identifier location;
    private final Map<ShaderType, Identifier> shaders;
    private final ShaderDefines shaderDefines;
    private final List<BindGroupLayout> bindGroupLayouts;
    private final List<VertexFormat> vertexFormatBindings;
    private final PrimitiveTopology primitiveTopology;
    private final PolygonMode polygonMode;
    private final boolean cull;
    private final List<ColorTargetState> colorTargetStates;
    private final DepthStencilState depthStencilState;
    private final int pushConstantSize;

    protected RenderPipeline(Builder b) {
        this.location = b.location;
        this.shaders = Map.copyOf(b.shaders);
        this.shaderDefines = b.defines.build();
        this.bindGroupLayouts = List.copyOf(b.bindGroupLayouts);
        this.vertexFormatBindings = List.copyOf(b.vertexBindings);
        this.primitiveTopology = b.primitiveTopology;
        this.polygonMode = b.polygonMode;
        this.cull = b.cull;
        this.colorTargetStates = List.copyOf(b.colorTargets);
        this.depthStencilState = b.depthStencilState;
        this.pushConstantSize = b.pushConstantSize;
    }

    public static Builder builder(Snippet... snippets) {
        Builder builder = new Builder();
        for (Snippet snippet : snippets) {
            builder.apply(snippet.settings());
        }
        return builder;
    }

    public Identifier getLocation() {
        return location;
    }

    public Map<ShaderType, Identifier> getShaders() {
        return shaders;
    }

    public Identifier getVertexShader() {
        return shaders.get(ShaderType.VERTEX);
    }

    public Identifier getFragmentShader() {
        return shaders.get(ShaderType.FRAGMENT);
    }

    public ShaderDefines getShaderDefines() {
        return shaderDefines;
    }

    public List<BindGroupLayout> getBindGroupLayouts() {
        return bindGroupLayouts;
    }

    public List<VertexFormat> getVertexFormatBindings() {
        return vertexFormatBindings;
    }

    public PrimitiveTopology getPrimitiveTopology() {
        return primitiveTopology;
    }

    public PolygonMode getPolygonMode() {
        return polygonMode;
    }

    public boolean isCull() {
        return cull;
    }

    public List<ColorTargetState> getColorTargetStates() {
        return colorTargetStates;
    }

    public DepthStencilState getDepthStencilState() {
        return depthStencilState;
    }

    public int pushConstantSize() {
        return pushConstantSize;
    }

    @Override
    public String toString() {
        return String.valueOf(location);
    }

    /** A reusable part of a pipeline's settings. */
    public record Snippet(Builder settings) {
    }

    public static class Builder {
        private Identifier location;
        private final Map<ShaderType, Identifier> shaders = new EnumMap<>(ShaderType.class);
        private ShaderDefines.Builder defines = ShaderDefines.builder();
        private final List<String> flags = new ArrayList<>();
        private final List<BindGroupLayout> bindGroupLayouts = new ArrayList<>();
        private final List<VertexFormat> vertexBindings = new ArrayList<>();
        private PrimitiveTopology primitiveTopology = PrimitiveTopology.TRIANGLES;
        private PolygonMode polygonMode = PolygonMode.FILL;
        private boolean cull = true;
        private final List<ColorTargetState> colorTargets = new ArrayList<>();
        private DepthStencilState depthStencilState;
        private int pushConstantSize;
        private final Map<String, String> defineValues = new java.util.LinkedHashMap<>();

        /** Copies another builder's settings over this one's. */
        void apply(Builder other) {
            if (other.location != null) location = other.location;
            shaders.putAll(other.shaders);
            for (String flag : other.flags) withShaderDefine(flag);
            other.defineValues.forEach((k, v) -> {
                defineValues.put(k, v);
                rebuildDefines();
            });
            for (BindGroupLayout layout : other.bindGroupLayouts) {
                if (!bindGroupLayouts.contains(layout)) bindGroupLayouts.add(layout);
            }
            if (!other.vertexBindings.isEmpty()) {
                vertexBindings.clear();
                vertexBindings.addAll(other.vertexBindings);
            }
            // Topology, polygon mode and culling are always copied from the other builder, so a
            // later snippet that never set them resets them to TRIANGLES, FILL and true.
            // Minecraft's snippets carry only the settings they set and leave earlier ones in
            // place.
            primitiveTopology = other.primitiveTopology;
            polygonMode = other.polygonMode;
            cull = other.cull;
            if (!other.colorTargets.isEmpty()) {
                colorTargets.clear();
                colorTargets.addAll(other.colorTargets);
            }
            if (other.depthStencilState != null) depthStencilState = other.depthStencilState;
            if (other.pushConstantSize > 0) pushConstantSize = other.pushConstantSize;
        }

        private void rebuildDefines() {
            defines = ShaderDefines.builder();
            for (String flag : flags) defines.define(flag);
            defineValues.forEach((k, v) -> {
                if (v.endsWith("f")) defines.define(k, Float.parseFloat(v.substring(0, v.length() - 1)));
                else defines.define(k, Integer.parseInt(v));
            });
        }

        public Builder withLocation(Identifier location) {
            this.location = location;
            return this;
        }

        public Builder withLocation(String location) {
            return withLocation(Identifier.withDefaultNamespace(location));
        }

        /** A vanilla shader named by its path. */
        public Builder withVertexShader(String shader) {
            return withVertexShader(Identifier.withDefaultNamespace(shader));
        }

        public Builder withVertexShader(Identifier shader) {
            shaders.put(ShaderType.VERTEX, shader);
            return this;
        }

        public Builder withFragmentShader(String shader) {
            return withFragmentShader(Identifier.withDefaultNamespace(shader));
        }

        public Builder withFragmentShader(Identifier shader) {
            shaders.put(ShaderType.FRAGMENT, shader);
            return this;
        }

        public Builder withShaderDefine(String flag) {
            if (!flags.contains(flag)) flags.add(flag);
            rebuildDefines();
            return this;
        }

        public Builder withShaderDefine(String key, int value) {
            defineValues.put(key, String.valueOf(value));
            rebuildDefines();
            return this;
        }

        public Builder withShaderDefine(String key, float value) {
            defineValues.put(key, value + "f");
            rebuildDefines();
            return this;
        }

        public Builder withBindGroupLayout(BindGroupLayout layout) {
            bindGroupLayouts.add(layout);
            return this;
        }

        public Builder withVertexBinding(int index, VertexFormat format) {
            while (vertexBindings.size() <= index) vertexBindings.add(format);
            vertexBindings.set(index, format);
            return this;
        }

        public Builder withPrimitiveTopology(PrimitiveTopology topology) {
            this.primitiveTopology = topology;
            return this;
        }

        public Builder withPolygonMode(PolygonMode mode) {
            this.polygonMode = mode;
            return this;
        }

        public Builder withCull(boolean cull) {
            this.cull = cull;
            return this;
        }

        public Builder withColorTargetState(ColorTargetState state) {
            return withColorTargetState(0, state);
        }

        public Builder withColorTargetState(int index, ColorTargetState state) {
            while (colorTargets.size() <= index) colorTargets.add(state);
            colorTargets.set(index, state);
            return this;
        }

        public Builder withDepthStencilState(DepthStencilState state) {
            this.depthStencilState = state;
            return this;
        }

        public Builder withDepthStencilState(Optional<DepthStencilState> state) {
            this.depthStencilState = state.orElse(null);
            return this;
        }

        public Builder withPushConstantSize(int size) {
            this.pushConstantSize = size;
            return this;
        }

        public Snippet buildSnippet() {
            Builder copy = new Builder();
            copy.apply(this);
            return new Snippet(copy);
        }

        public RenderPipeline build() {
            // Only a missing location is rejected in this stub, while Minecraft's builder also
            // throws when the vertex or fragment shader is missing.
            if (location == null) {
                throw new IllegalStateException("Pipeline has no location");
            }
            return new RenderPipeline(this);
        }
    }
}
