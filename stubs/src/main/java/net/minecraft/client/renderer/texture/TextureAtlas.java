// Stand-in for Minecraft's TextureAtlas: the ids of the game's texture atlases.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.Identifier;

public final class TextureAtlas {
    public static final Identifier LOCATION_BLOCKS = Identifier.withDefaultNamespace("textures/atlas/blocks.png");
    public static final Identifier LOCATION_ITEMS = Identifier.withDefaultNamespace("textures/atlas/items.png");
    public static final Identifier LOCATION_PARTICLES = Identifier.withDefaultNamespace("textures/atlas/particles.png");

    private TextureAtlas() {
    }
}
