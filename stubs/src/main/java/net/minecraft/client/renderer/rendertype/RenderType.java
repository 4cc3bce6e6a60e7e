// Stand-in for Minecraft's RenderType: names how geometry is drawn (a shader setup and texture); nothing is drawn here.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

public final class RenderType {
    public final String name;
    private final Identifier texture;
    /** The setup a type made by create draws with; null for the game's fixed types. */
    public final RenderSetup state;

    public RenderType(String name, Identifier texture) {
        this(name, texture, null);
    }

    private RenderType(String name, Identifier texture, RenderSetup state) {
        this.name = name;
        this.texture = texture;
        this.state = state;
    }

    /** A type drawing with the setup's pipeline; its texture is the one bound to Sampler0. */
    public static RenderType create(String name, RenderSetup state) {
        RenderSetup.TextureBinding sampler0 = state.textures.get("Sampler0");
        return new RenderType(name, sampler0 == null ? null : sampler0.location(), state);
    }

    /** The pipeline of a type made by create; null for the game's fixed types. */
    public com.mojang.blaze3d.api.pipeline.RenderPipeline pipeline() {
        return state == null ? null : state.pipeline;
    }

    public String name() {
        return name;
    }

    /** The texture drawn with, or null. */
    public Identifier texture() {
        return texture;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RenderType r && r.name.equals(name) && java.util.Objects.equals(r.texture, texture);
    }

    @Override
    public int hashCode() {
        return name.hashCode() * 31 + java.util.Objects.hashCode(texture);
    }

    @Override
    public String toString() {
        return name + (texture == null ? "" : "[" + texture + "]");
    }
}
