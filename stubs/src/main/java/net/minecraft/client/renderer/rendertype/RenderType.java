// Stand-in for Minecraft's RenderType: names how geometry is drawn (a shader setup and texture); nothing is drawn here.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

public final class RenderType {
    private final String name;
    private final Identifier texture;

    public RenderType(String name, Identifier texture) {
        this.name = name;
        this.texture = texture;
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
