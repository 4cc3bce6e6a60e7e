// Stand-in for Minecraft's atlas manager: finds a sprite in its atlas. The stand-in stitches no atlases, so every sprite covers its whole texture.
package net.minecraft.client.renderer.texture;

import net.minecraft.client.resources.model.sprite.SpriteId;

import java.util.HashMap;
import java.util.Map;

public class AtlasManager {
    private final Map<SpriteId, TextureAtlasSprite> sprites = new HashMap<>();

    public TextureAtlasSprite get(SpriteId id) {
        return sprites.computeIfAbsent(id, s -> new TextureAtlasSprite(s.texture(), 0, 1, 0, 1));
    }
}
