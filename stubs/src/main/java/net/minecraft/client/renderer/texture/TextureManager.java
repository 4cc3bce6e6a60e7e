// Stand-in for Minecraft's TextureManager: the textures by id; registering one replaces and closes the old one.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public class TextureManager {
    private final Map<Identifier, AbstractTexture> byPath = new HashMap<>();

    public void register(Identifier id, AbstractTexture texture) {
        AbstractTexture old = byPath.put(id, texture);
        if (old != null && old != texture) {
            old.close();
        }
    }

    /**
     * Registers the texture and loads its contents from the client resources; a load that fails
     * leaves it registered but empty, as a missing texture.
     */
    public void registerAndLoad(Identifier id, ReloadableTexture texture) {
        register(id, texture);
        try {
            texture.apply(texture.loadContents(net.minecraft.client.Minecraft.getInstance().getResourceManager()));
        } catch (java.io.IOException | RuntimeException e) {
            org.slf4j.LoggerFactory.getLogger(TextureManager.class).warn("Failed to load texture {}: {}", id, e.toString());
        }
    }

    public AbstractTexture getTexture(Identifier id) {
        return byPath.get(id);
    }
}
