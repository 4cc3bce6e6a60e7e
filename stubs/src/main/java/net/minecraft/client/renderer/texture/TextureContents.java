// Stand-in for Minecraft's TextureContents: a loaded texture image with its metadata.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

import java.io.IOException;
import java.io.InputStream;

public record TextureContents(NativeImage image, Object metadata) implements AutoCloseable {
    /** Reads the image stored under the id in the resources. */
    public static TextureContents load(ResourceManager resourceManager, Identifier location) throws IOException {
        Resource resource = resourceManager.getResourceOrThrow(location);
        try (InputStream in = resource.open()) {
            return new TextureContents(NativeImage.read(in), null);
        }
    }

    @Override
    public void close() {
        image.close();
    }
}
