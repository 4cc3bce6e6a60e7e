// Stand-in for Minecraft's ItemQuads: the baked quads of one item model layer.
package net.minecraft.client.resources.model.geometry;

import java.util.List;

public record ItemQuads(List<BakedQuad> all) {
    public static final ItemQuads EMPTY = new ItemQuads(List.of());
}
